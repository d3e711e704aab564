/*
 * Task entry for associated petroleum gas flaring. It supplies the title, description, name, order
 * and gas list. It resolves the FakelBurnController service through the service locator. Both its
 * number and its gas list come from FakelBurn, the same constants FakelBurnDAO uses.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurn;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurnController;

/**
 * Задача расчета сжигания попутного нефтяного газа
 *
 */
public class FakelBurnTask extends AbstractPNGMethodicsTask {
    private static final String TITLE = "Сжигание попутного нефтяного газа";
    private static final String DESCR = "Определение количества выбрасываемых ЗВ при сжигании ПГ ";

    /**
     * Конструктор
     */
    public FakelBurnTask() {
    }

    @Override
    public float getOrder() {
        // Fixed order value for this task, returned as a float.
        return 2f;
    }

    @Override
    public Object getController() throws WeldalinException {
        // Looks up the remote controller by its interface name; a lookup failure is printed and
        // rethrown as WeldalinException.
        try {
            return ServiceLocatorFactory.getLocator().getService(FakelBurnController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета косвенных выбросов от потребления тепловой энергии");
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
        return "FakelBurnTask";
    }

    @Override
    public int getNumber() {
		// The task number is the methodic code itself, so task and DAO stay matched through
		// FakelBurn.CODE_METHODICS.
		return FakelBurn.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		// Shares the FakelBurn.GAS_LIST array with FakelBurnDAO.getZvCodes rather than a copy.
		return FakelBurn.GAS_LIST;
	}
}
