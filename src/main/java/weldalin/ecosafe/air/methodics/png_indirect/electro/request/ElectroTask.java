/*
 * Describes the Electro calculation as a task. Its title, description, name and order are
 * constants, and its number and gas list come from Electro. getController looks up the
 * ElectroController service by the interface's full class name.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png_indirect.electro.Electro;
import weldalin.ecosafe.air.methodics.png_indirect.electro.ElectroController;

public class ElectroTask extends AbstractPNGMethodicsTask {

    public ElectroTask() {
        super();
    }

    @Override
    public float getOrder() {
        return 24f;
    }

    @Override
    public Object getController() throws WeldalinException {
        // The service key is the controller interface's full class name. A failed lookup prints
        // its stack trace and is rethrown as WeldalinException, so callers only handle that type.
        try {
            return ServiceLocatorFactory.getLocator().getService(ElectroController.class.getName());
        } catch (ServiceLocatorException ex) {
            ex.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета косвенных выбросов от потребления электроэнергии");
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
        return "ElectroTask";
    }

    @Override
    public int getNumber() {
        // This is the same code that ElectroDAO.getCodeMethodics returns, since both read
        // Electro.CODE_METHODICS.
        return Electro.CODE_METHODICS;
    }

    @Override
    public int[] getGasList() {
        // Returns the very array that ElectroDAO.getZvCodes returns, so changing its elements
        // affects both.
        return Electro.GAS_LIST;
    }

    private static final String TITLE = "от потребления электроэнергии";
    private static final String DESCR =
            "Количественное определение объема косвенных энергетических выбросов по региональному методу при потреблении электрической энергии ";

}
