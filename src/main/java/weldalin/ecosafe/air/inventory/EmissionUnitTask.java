/*
 * Publishes the emission unit task as a stateless EJB behind the remote TaskController interface,
 * giving it a title, a description and a name. It allows access only for one program kind.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class EmissionUnitTask extends EmissionUnitTaskController {
	private static final String TITLE = "Источники выделения";
	private static final String DESCR = 
		"Перечень источников выделения относящихся к источнику выбросов";
	
	public EmissionUnitTask() {
		super();
		setOrder(-1);
	}

	public String getDescr() {
		return DESCR;
	}
	
	@Override
	public String getTitle() {
		return TITLE;
	}
	
	public String getTaskName() {
		return "EmissionUnitTask";
	}
	
	@Override
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		
		//доступно только при KIND_PROG == 1
		if (TaskParams.KIND_PROG == 1)
			return super.checkAccess(data, params);
		
		return false;
	}

}
