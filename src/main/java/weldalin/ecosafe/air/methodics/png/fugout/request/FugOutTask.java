package weldalin.ecosafe.air.methodics.png.fugout.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.fugout.FugOut;
import weldalin.ecosafe.air.methodics.png.fugout.FugOutController;

public class FugOutTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Фугитивные выбросы";
	private static final String DESCR = "Категория источников «фугитивные выбросы» включает организованные и неорганизованные выбросы СН4 и СО2 в атмосферу, возникающие в результатетехнологических операций, осуществляемых при добыче, транспортировке, хранении и переработки нефти и природного газа, а также при добыче угля подземным способом";
	
	public FugOutTask() {
		super();
	}

	/** Возвращает порядковый номер задания на показе */
	public float getOrder() {
		// The order is 3, which places this task before FtorTask, whose order is 13, on display.
		return 3;
	}

	/**
	 * Возвращает заголовок задания
	 */
	public String getTitle() {
		return TITLE;
	}

	/** Возвращает описание задания */
	public String getDescr() {
		return DESCR;
	}

	/** Возвращает номер метода расчета */
	public int getNumber() {
		// This method number identifies the fugitive emissions calculation and separates it from
		// other tasks such as FtorTask, which uses 88.
		return FugOut.CODE_METHODICS;
	}

	/** Возвращает имя задания */
	public String getTaskName() {
		return "FugOutTask";
	}

	/** Вызывает интерфейс полученный в сервисе
	 * @see weldalin.ecosafe.air.methodics.png.fugout.FugOutController
	 */
	public Object getController() throws WeldalinException  {
		try {
			// A lookup failure is only printed and then falls through to the WeldalinException below,
			// so callers never receive null.
			return ServiceLocatorFactory.getLocator().getService(FugOutController.class.getName() );
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов от фугнитивных выбросов");
	}

	@Override
	public int[] getGasList() {
		return FugOut.GAS_LIST;
	}

}
