/*
 * Stateless remote TaskController that describes the ceramics calculation to its callers, giving
 * its title, description, task name and sort order. Its number and gas list come from Ceramica's
 * constants, so the task, the DAO and the methodics all report code 85 and CO2 as the only gas.
 * getController locates the CeramicaController service by the interface's class name.
 */
package weldalin.ecosafe.air.methodics.png.ceramica.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.ceramica.Ceramica;
import weldalin.ecosafe.air.methodics.png.ceramica.CeramicaController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Производство керамических изделий
 */
@Remote(TaskController.class)
@Stateless
public class CeramicaTask extends AbstractPNGMethodicsTask {
    
    private static final String TITLE = "Производство керамических изделий";
    private static final String DESCR = "Расчет выбросов объемов \u0421\u041e2 при производстве кирпичей, кровельной черепицы, глазурованных " 
        + "керамических труб, огнеупорных и керамзитовых изделий, напольной и стеновой плитки, столовых и декоративных " 
        + "предметов (бытовая керамика), керамической сантехники, технической керамики и неорганических абразивных " 
        + "материалов со связующим. Выбросы при производстве керамических изделий происходят в результате " 
        + "кальцинации карбонатов глины, а также добавок (использование известняка в качестве флюса). " 
        + "Большая часть керамической продукции изготавливается из одного или нескольких типов глины " 
        + "(например, огнеупорная глина и комовая глина).";

    @Override
    public float getOrder() {
        // A fixed position value that sets where this task is placed among the other tasks.
        return 9;
    }

    /**
     * Looks the controller up by the interface's class name. A lookup failure prints the stack
     * trace and is rethrown as WeldalinException without the original cause attached.
     */
    @Override
    public Object getController() throws WeldalinException {
        Object controller;
        try {
            controller = ServiceLocatorFactory.getLocator().getService(
                    CeramicaController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производство керамических изделий");
        }
        // The service is returned as a plain Object, and the caller has to cast it to
        // CeramicaController.
        return controller;        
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
        return "CeramicaTask";
    }

    @Override
    public int getNumber() {
        // The task number equals the methodics code, which links this task to the Ceramica
        // calculation and to CeramicaDAO.
        return Ceramica.CODE_METHODICS;
    }

    @Override
    public int[] getGasList() {
        return Ceramica.GAS_LIST;
    }
}
