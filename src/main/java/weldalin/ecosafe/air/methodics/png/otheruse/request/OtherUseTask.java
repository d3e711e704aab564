/*
 * Stateless remote TaskController for the other industrial processes greenhouse gas task. It
 * supplies a fixed title, a description, an order value and a task name. It also supplies the
 * OtherUseController service that holds the task's data. Its number and gas list are taken from
 * OtherUse, so the task and the methodics report the same code and gases.
 */
package weldalin.ecosafe.air.methodics.png.otheruse.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.otheruse.OtherUse;
import weldalin.ecosafe.air.methodics.png.otheruse.OtherUseController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote({TaskController.class})
@Stateless
public class OtherUseTask extends AbstractPNGMethodicsTask{
	private static final String TITLE = "Прочие промышленные процессы";
	// The description lists the covered activities: fuel used in technological processes other
	// than energy production, reducing agents, and carbonate materials.
	private static final String DESCR = "Расчет выбросов объемов парниковых газов, возникающие в результате неэнергетического использования топлива," +
			" т.е. использования топлива в технологических процессах, не связанных с выработкой энергетических ресурсов, " +
			"использования восстановителей  и использовании карбонатных материалов в технологических процессах. " +
			"Данная категория источников включает производство кальцинированной соды, водорода, свинца, цинка, " +
			"целлюлозно-бумажное производство и другие виды хозяйственной деятельности, не учтенные в отдельных разделах настоящих методических указаний.";
	// Fixed order value of 17 for this task.
	public float getOrder() {
		return 17;
	}

	// Looks up the controller by the OtherUseController class name. On a lookup failure the stack
	// trace is printed and an WeldalinException is thrown, so this never returns null from a failed
	// lookup.
	@Override
	public Object getController() throws WeldalinException
	{

		try {
			return  ServiceLocatorFactory.getLocator().getService(OtherUseController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		// Reached only when the lookup threw; the message says the service for this calculation
		// was not found.
		throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов от прочих промышленных процессов");
	}

	public String getDescr() {
		return DESCR;

	}
	@Override
	public String getTitle()
	{
		return TITLE;
	}
	// Constant name string, equal to the class's simple name.
	public String getTaskName() {
		return "OtherUseTask";
	}
	@Override
	public int getNumber()
	{
		return OtherUse.CODE_METHODICS;
	}
	@Override
	public int[] getGasList() {
		return OtherUse.GAS_LIST;
	}

}
