/*
 * Stateless EJB, exposed through WasteWaterController, that gives the generic XML methodics DAO
 * its wastewater-specific parts. These are the methodics code, a PGMethodicParser that fills
 * either a list or one WasteWaterO, a PGMethodicHandler bound to a WasteWaterO, and the gas codes.
 */
package weldalin.ecosafe.air.methodics.png.wastewater.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWaterO;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWaterController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(WasteWaterController.class)
public class WasteWaterDAO extends AbstractMethodicsXMLDAO implements
        WasteWaterController {

    public int getCodeMethodics() {
	return WasteWaterO.CODE_METHODICS;
    }

    public XMLParser createParser(XMLReaderHandler rh, List<IMethodics> list) {
	// List variant: parsed methodics go into the given list, and there is no single target item.
	return new PGMethodicParser(rh, list, null);
    }

    /**
     * Parser that fills one given item; the cast throws ClassCastException unless the item is a
     * WasteWaterO.
     */
    public XMLParser createParser(XMLReaderHandler rh, IMethodics item) {
	return new PGMethodicParser(rh, null, (WasteWaterO) item);
    }

    @Override
    protected MethodicHandler createHandler(AbstractMethodics calc) {
	// With no calculation given, the handler gets a new empty WasteWaterO instead of null.
	if (calc == null) {
	    calc = new WasteWaterO();
	}
	// A non-null calc that is not a WasteWaterO makes this cast throw ClassCastException.
	return new PGMethodicHandler((WasteWaterO) calc);
    }

    public int[] getZvCodes() {
	// Returns the shared WasteWaterO.GAS_LIST array itself, so a caller that changes it changes it
	// for every user.
	return WasteWaterO.GAS_LIST;
    }
}
