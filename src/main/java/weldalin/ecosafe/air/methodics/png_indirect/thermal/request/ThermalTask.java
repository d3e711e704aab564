/*
 * Describes the task for indirect emissions from heat consumption. It has fixed title and
 * description strings, a sort order, and a task number and gas list taken from Thermal. Its
 * controller is looked up from the service locator under the ThermalController class name each
 * time it is asked for.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.ThermalController;

public class ThermalTask extends AbstractPNGMethodicsTask
{
    private static final String TITLE = "от потребления тепловой энергии";
    private static final String DESCR =
        "Количественное определение объема косвенных энергетических выбросов " +
        "по региональному методу при потреблении тепловой энергии "  ;

    /**
     * 0x32 is 50, so the order value is 50 * 0.5 = 25.0.
     */
    public float getOrder()
    { return 0x32*0.5F;
    }

    @Override
    public Object getController() throws WeldalinException
    {
        try
        {
            // The lookup runs on every call, and this class keeps no reference to the result.
            return ServiceLocatorFactory.getLocator().getService(ThermalController.class.getName());
        }
        catch (ServiceLocatorException e)
        {
            // The cause is printed and then replaced by a message-only WeldalinException, so the
            // original exception is not chained.
            e.printStackTrace();
            throw new WeldalinException( "Не найден сервис для расчета косвенных выбросов от потребления тепловой энергии" );
        }
    }

    public String getDescr()
    { return DESCR;
    }

    public String getTitle()
    { return TITLE;
    }

    public String getTaskName()
    { return "ThermalTask";
    }

    /**
     * The same code that ThermalDAO.getCodeMethodics reports, which ties this task to its
     * persistence class.
     */
    public int getNumber()
    { return Thermal.CODE_METHODICS;
    }

    @Override
    public int[] getGasList()
    {
        // Shares Thermal.GAS_LIST with ThermalDAO.getZvCodes, so both report identical gas codes.
        return Thermal.GAS_LIST;
    }
}
