/*
 * Registers the petrochemical-production methodics as a stateless EJB reachable through
 * TaskController, built the same way as the coke task. It returns a fixed title, description,
 * order, task name, and the code and gas list from OilHim. On each getController call it looks up
 * OilHimController by its fully qualified interface name. A failed lookup is printed and replaced
 * by a WeldalinException with a Russian message.
 */
package weldalin.ecosafe.air.methodics.png.oilhim.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.oilhim.OilHim;
import weldalin.ecosafe.air.methodics.png.oilhim.OilHimController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class OilHimTask extends AbstractPNGMethodicsTask{

	private static final String TITLE = "Нефтехимическое производство";
	private static final String DESCR = 
		"Расчет выбросов объемов СО2 в нефтехимическом производстве, возникающие при " +
		"получении метанола, этилена и пропилена, этилендихлорида, окиси этилена, акрилонитрила, " +
		"сажи различными методами (реформинг, крекинг, частичное окисление и другие) в результате " +
		"дожигания отходящих технологических газов и отходов производства в печах дожига и " +
		"факельных установках, отведения технологических газов в атмосферу без сжигания, а " +
		"также сжигании отходящих технологических газов, побочных продуктов и отходов производства " +
		"для энергетических и технологических целей.";
	/**
	 * EJB containers instantiate a stateless bean through a public no-argument constructor; this
	 * one does nothing.
	 */
	public OilHimTask() {
	}

	@Override
	public float getOrder() {
		// Compared with other tasks' getOrder values; KoksTask returns 5.
		return 12f;
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(OilHimController.class.getName());
		} catch (ServiceLocatorException e) {
			// Printed because the WeldalinException below does not keep e as its cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов " +
					"в нефтехимическом производстве");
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
	public int getNumber() {
		return OilHim.CODE_METHODICS;
	}

	@Override
	public String getTaskName() {
		return "OilHimTask";
	}

	@Override
	public int[] getGasList() {
		// The static OilHim array is returned directly, so changes by a caller are shared.
		return OilHim.GAS_LIST;
	}
}
