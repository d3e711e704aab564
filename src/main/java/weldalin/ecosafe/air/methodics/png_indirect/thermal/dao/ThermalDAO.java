/*
 * Provides XML persistence for the heat-consumption calculation. It reports the methodic code and
 * gas codes taken from Thermal. It builds a PGMethodicParser either for a list of roots or for one
 * Thermal root, and wraps a Thermal in a PGMethodicHandler for reading. The fuel-kind controller
 * is created on first request and reused afterwards.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.ThermalController;

import java.util.List;

public class ThermalDAO extends AbstractMethodicsXMLDAO implements ThermalController
{
    public int getCodeMethodics()
    {
        return Thermal.CODE_METHODICS;
    }

    /**
     * Used when loading several methodics together, so the single-root argument of the parser is
     * null.
     */
    public and.util.xml.XMLParser createParser( and.util.xml.XMLReaderHandler handler, List<IMethodics> roots )
    {
        return new PGMethodicParser( handler, roots, null );
    }

    /**
     * The cast throws ClassCastException if root is not a Thermal, and here the list argument is
     * null instead.
     */
    public and.util.xml.XMLParser createParser( and.util.xml.XMLReaderHandler handler, IMethodics root )
    {
        return new PGMethodicParser( handler, null, (Thermal) root );
    }

    protected MethodicHandler createHandler( AbstractMethodics _calc )
    {
        Thermal calc = (Thermal)_calc;
        // A null calculation is replaced by a fresh Thermal, so the handler always has an object
        // to fill.
        if ( calc==null )
        {
            calc = new Thermal();
        }
        return new PGMethodicHandler( calc );
    }

    private FuelKindDAO fuelKindController;


    public FuelKindController getFuelKindController()
    {
        // Created on the first call only, and later calls return that same FuelKindDAO.
        if (fuelKindController==null)
        {
            fuelKindController = new FuelKindDAO();
        }
        return fuelKindController;
    }

    @Override
    public int[] getZvCodes()
    {
        // Returns the same array object that ThermalTask.getGasList in the request package
        // returns.
        return Thermal.GAS_LIST;
    }
}
