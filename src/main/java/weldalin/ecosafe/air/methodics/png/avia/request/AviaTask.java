/*
 * Registers the aviation CO2 calculation as a task, supplying its title, description, ordering
 * weight, methodics code and gas list. It finds the data-access service through the service
 * locator by the AviaController interface name.
 */
package weldalin.ecosafe.air.methodics.png.avia.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.avia.Avia;
import weldalin.ecosafe.air.methodics.png.avia.AviaController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Расчет выбросов СО2 от авиационного транспорта
 */
@Remote({TaskController.class})
@Stateless
public class AviaTask extends AbstractPNGMethodicsTask {
	
	private static final String TITLE = "Авиационный транспорт";
	// User-facing description in Russian of the scope: domestic commercial flights by aircraft
	// only, with every point of each leg inside the Russian Federation.
	private static final String DESCR = "Расчет выбросов объемов СО2 , возникающие в результате потребления" +
			" авиационного топлива на всех типах воздушных судов (только самолетов), используемых организациями" +
			" для осуществления внутренних коммерческих авиационных перевозок, включая рейсы без коммерческой " +
			"загрузки, регулярные и нерегулярные перевозки пассажиров, грузов, багажа и почты." +
			" Под внутренними перевозками понимаются перевозки, выполненные на рейсах, выполненных организациями" +
			" в соответствии с действующим сертификатом Эксплуатанта, в которых все пункты каждого этапа полета" +
			" находятся на территории Российской Федерации";
	
	public float getOrder() {
		// Position weight used when tasks are ordered.
		return 20f;
	}

	@Override
	public Object getController() throws WeldalinException {
		Object object = null;
		
		try {
			// The lookup uses the interface's fully qualified name as the service key; the
			// returned object is passed on without a type check.
			object = ServiceLocatorFactory.getLocator().getService(AviaController.class.getName());
		} catch (ServiceLocatorException e) {
			// The lookup failure is printed, then reported as an WeldalinException with a readable
			// message.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов " +
					"в авиационном транспорте");
		}
		
		return object;
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}
	
	public String getTaskName() {
		return "AviaTask";
	}

	public int getNumber() {
		// The task number equals the methodics code, tying this task to Avia and AviaDAO.
		return Avia.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		// Only CO2 is reported, the same list Avia and AviaDAO expose.
		return Avia.GAS_LIST;
	}

}
