/*
 * Stateless EJB exposed as a TaskController that describes the biological waste processing task.
 * It gives the task's title, description, name and order. Its number and gas list come from
 * BiorecycleTO. getController finds the remote BiorecycleTOController through the service locator
 * by the interface's class name.
 */
package weldalin.ecosafe.air.methodics.png.biorecycleto.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.biorecycleto.BiorecycleTO;
import weldalin.ecosafe.air.methodics.png.biorecycleto.BiorecycleTOController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote( { TaskController.class })
public class BiorecycleTOTask extends AbstractPNGMethodicsTask{
	private static final String TITLE = 
		"Биологическая переработке твердых отходов";
	
	
	private static final String DESCR = "Выбросы СН4 и N2O при биологической переработке отходов";
	
	public BiorecycleTOTask() {
		super();	
	}
	
	public float getOrder() {
		// The position of this task in the ordering of tasks.
		return 21;
	}

	public Object getController() throws WeldalinException {
		try{
			// The service is looked up under the fully qualified name of the controller interface.
			return ServiceLocatorFactory.getLocator().getService(BiorecycleTOController.class.getName());
		}catch(ServiceLocatorException e){
			e.printStackTrace();
			// The original lookup exception is only printed; the WeldalinException carries just the
			// message.
			throw new WeldalinException(
					"Не найден сервис для расчета объемов парниковых газов " +
						"при биологической переработке отходов ");
		}
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}
	
	public String getTaskName() {
		// The lowercase "to" differs from the class name and must stay exactly as written wherever
		// the task is looked up by name.
		return "BiorecycletoTask";
	}

	public int getNumber() {
		return BiorecycleTO.CODE_METHODICS;
	}

    public int[] getGasList() {       
        return BiorecycleTO.GAS_LIST;
    }

}
