/*
 * Stateless remote task for the actual pollutant emissions of one source. It supplies a fixed
 * title, description and task name, and takes its service lookup from the parent controller. Its
 * access check defers to the parent, which always allows, only when TaskParams.KIND_PROG equals 1,
 * and denies otherwise.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class EmissionSourcePollutantTask extends
		EmissionSourcePollutantTaskController {

	private static final String TITLE = "Выбросы ЗВ от источника";
	private static final String DESCR = "Фактические объемы выбросов ЗВ от источника выбросов";

	public EmissionSourcePollutantTask() {
		setOrder(-1.0F);
	}

	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "EmissionSourcePollutantTask";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		if (TaskParams.KIND_PROG == 1)
			return super.checkAccess(data, params);
		else
			return false;
	}

}
