package weldalin.ecosafe.air.methodics.png.fakel.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.fakel.Fakel;
import weldalin.ecosafe.air.methodics.png.fakel.FakelController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Расчет сжигания на факелах. Сведения о выбросах парниковых газов от сжигания 
 * на факелных установках природного попутного нефтяного газа, шахтного метана и 
 * других углеводородных смесей от продувки скважин, дегазации и вентиляции угольных шахт,
 *  опорожнения и продувки технологического оборудования и трубопроводов
 */
@Remote(TaskController.class)
@Stateless
public class FakelTask extends AbstractPNGMethodicsTask {
	
	private static final String TITLE = "Сжигание на факелах";
	/**
	 * Text shown as the task description; its wording is returned unchanged by getDescr().
	 */
	private static final String DESCR = "Расчет выбросов объемов парниковых газов, возникающие " +
			"в результате сжигания на факельных установках природного газа, попутного нефтяного газа, " +
			"шахтного метана и других углеводородных смесей от продувки скважин, дегазации и вентиляции угольных шахт,, " +
			"опорожнения и продувки технологического оборудования и трубопроводов, утилизации некондиционных углеводородных смесей, нейтрализации " +
			"выбросов загрязняющихвеществ и других технологических операций ";
	
	
	@Override
	public float getOrder() {
		return 2.0F;
	}

	/**
	 * Looks the controller up by the FakelController interface name; a lookup failure is printed
	 * and rethrown as WeldalinException with a user-facing message.
	 */
	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator()
				.getService(FakelController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов от сжигания на факелах");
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
		// Task identifier returned as a fixed string matching the class name.
		return "FakelTask";
	}

	@Override
	public int getNumber() {
		// Same number as FakelDAO.getCodeMethodics(); changing one without the other separates the
		// task from its methodics.
		return Fakel.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		return Fakel.GAS_LIST;
	}

}
