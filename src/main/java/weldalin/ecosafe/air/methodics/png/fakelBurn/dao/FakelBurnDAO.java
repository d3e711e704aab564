/*
 * Stateless EJB that stands for the fakel burn methodic on the server. It reports the methodic
 * code and gas list from FakelBurn's constants. It builds a FakelBurnParser for reading either a
 * list of methodics or a single one. It also builds a FakelBurnHandler for SAX reading.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurn;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurnController;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurnParser;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(FakelBurnController.class)
@Stateless
public class FakelBurnDAO extends AbstractMethodicsXMLDAO implements FakelBurnController {
    public FakelBurnDAO() {
        super();
    }

    @Override
    public int getCodeMethodics() {
        // Must match the number returned by FakelBurnTask (80 is OilRef's code).
        return FakelBurn.CODE_METHODICS;
    }

    @Override
    public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodics) {
        // List variant: the parser fills the given list, so the single-methodic argument is null.
        return new FakelBurnParser(handler, methodics, null, this);
    }

    @Override
    public XMLParser createParser(XMLReaderHandler handler, IMethodics methodic) {
        // The methodic is cast to FakelBurn, so any other IMethodics type fails here with
        // ClassCastException.
        return new FakelBurnParser(handler, null, (FakelBurn) methodic, this);
    }

    @Override
    protected MethodicHandler createHandler(AbstractMethodics methodic) {
        // A null methodic is replaced by a fresh FakelBurn, so the handler always has an object to
        // fill.
        if (methodic == null)
            methodic = new FakelBurn();
        return new FakelBurnHandler((FakelBurn) methodic);
    }

    @Override
	public int[] getZvCodes() {
		// Returns the shared constant array, the same one FakelBurnTask.getGasList returns.
		return FakelBurn.GAS_LIST;
	}
}
