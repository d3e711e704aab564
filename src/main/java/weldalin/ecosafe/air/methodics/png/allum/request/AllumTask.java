/*
 * Describes the primary aluminium greenhouse-gas calculation as a task with a fixed title,
 * description, order and name, and locates the AllumController service behind it. Its number and
 * gas list are taken from Allum, the same constants AllumDAO returns, so the task and the service
 * refer to one methodic.
 */
package weldalin.ecosafe.air.methodics.png.allum.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.allum.Allum;
import weldalin.ecosafe.air.methodics.png.allum.AllumController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * <p>Расчет выбросов парниковых газов при производстве первичного алюминия</p>
 *
 */
@Remote(TaskController.class)
@Stateless
public class AllumTask extends AbstractPNGMethodicsTask {

	/**
	 * Title shown for the task: primary aluminium production.
	 */
	private static final String TITLE = "Производство первичного алюминия";
	/**
	 * The description covers perfluorocarbons from anode effects and CO2 from anode mass, prebaked
	 * anodes, anode production and coke calcination.
	 */
	private static final String DESCR = "Расчет выбросов объемов парниковых газов, возникающие при электролитическом способе получения первичного алюминия: перфторуглеродов (СF4, C2F6) в результате «анодных эффектов» – нарушения технологических параметров в электролизерах; диоксида углерода (CO2) при использовании анодной массы и предварительно обожженных анодов в результате окисления углерода анодной массы и анодов в электролизерах и при производстве предварительно обожженных анодов и прокалке кокса в результате сжигания топлива.";
	
	
	public float getOrder() {
		// Fixed order value 16, returned as a float.
		return 16;
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			// Looks up the bean by the AllumController interface name, which AllumDAO is exposed
			// under through @Remote. A lookup failure is printed, then replaced by an
			// WeldalinException that carries only the message.
			return ServiceLocatorFactory.getLocator().getService(AllumController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The message says no service was found for the primary aluminium greenhouse-gas
			// calculation.
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производстве первичного алюминия");
		}
	}

	@Override
	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		// The literal matches the class's simple name.
		return "AllumTask";
	}

	@Override
	public int getNumber() {
		return Allum.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		return Allum.GAS_LIST;
	}


	
}
