package weldalin.ecosafe.air.methodics.png.ftor.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.ftor.Ftor;
import weldalin.ecosafe.air.methodics.png.ftor.FtorController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote( TaskController.class )
public class FtorTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Производство фторсодержащих веществ";
	private static final String DESCR = "Расчет выбросов объемов фторсодержащих соединений CHF3 (трифторметана, ГФУ-23), образующегося как побочный продукт в процессе производства CHClF2 (хлордифторметана, ГХФУ-22, хладон-22) и выбросы SF6 (гексафторид серы), возникающие в процессе производства элегаза (SF6).";
	
	/** 
	 * Расчет выбросов объемов фторсодержащих соединений CHF3 (трифторметана, ГФУ-23), образующегося как побочный продукт в процессе производства CHClF2 (хлордифторметана, ГХФУ-22, хладон-22) и выбросы SF6 (гексафторид серы), возникающие в процессе производства элегаза (SF6).
	 */
	@Override
	public int getNumber() {
		// Must equal FtorDAO.getCodeMethodics, which also returns 88.
		return Ftor.CODE_METHODICS;
	}

	public FtorTask() {
		super();
	}

	/** Вызывает EJB контроллер для данной технологии 
	 * @see weldalin.ecosafe.air.methodics.png.ftor.FtorController
	 * @see weldalin.common.TaskController#getController()
	 */
	@Override
	public Object getController() throws WeldalinException{
		// Any locator failure is only printed here and then falls through to the WeldalinException
		// below, so callers never receive null.
		try {
			return ServiceLocatorFactory.getLocator().getService(FtorController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		// Only reached when the lookup threw, because a successful lookup returns inside the try.
		throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производстве фторсодержащих веществ");
	}

	/**
	 * Используется как упорядочивающий номер при отображении
	 */
	public float getOrder() {
		// The value is a float, so a new task can be ordered between existing whole numbers.
		return 13;
	}
	
	/** Описание модуля 
	 * @see weldalin.ecosafe.air.methodics.png.ftor.request.FtorTask#DESCR
	 */
	@Override
	public String getDescr() {
		return DESCR;
	}

	/** Заголовок модуля 
	 * @see weldalin.ecosafe.air.methodics.png.ftor.request.FtorTask#TITLE
	 */
	@Override
	public String getTitle() {
		return TITLE;
	}

	/** Имя таска 
	 * @see FtorTask
	 */
	@Override
	public String getTaskName() {
		return "FtorTask";
	}

	@Override
	public int[] getGasList() {
		// The same array as FtorDAO.getZvCodes, so the task and the DAO report one gas list.
		return Ftor.GAS_LIST;
	}

}
