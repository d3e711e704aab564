/*
 * Stateless remote EJB that connects the ammonia methodics to the generic XML DAO. It supplies the
 * methodics code and the gas codes. It also builds a PGMethodicParser, either for a list of parsed
 * methodics or for one Ammiak calculation, and a PGMethodicHandler.
 */
package weldalin.ecosafe.air.methodics.png.ammiak.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.ammiak.Ammiak;
import weldalin.ecosafe.air.methodics.png.ammiak.AmmiakController;
import weldalin.ecosafe.air.methodics.png.ammiak.AmmiakList;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(AmmiakController.class)
public class AmmiakDAO extends AbstractMethodicsXMLDAO implements AmmiakController {

    public int getCodeMethodics() {
        return AmmiakList.CODE_METHODICS;
    }

    public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> parsed) {
        return new PGMethodicParser(handler, parsed, null);
    }

    public XMLParser createParser(XMLReaderHandler handler, IMethodics calc) {
        // The cast requires calc to be an Ammiak; any other IMethodics throws ClassCastException.
        return new PGMethodicParser(handler, null, (Ammiak) calc);
    }

    protected MethodicHandler createHandler(AbstractMethodics calc) {
        // A null calc is replaced by a fresh Ammiak, so the handler always has something to fill.
        if (calc == null)
            calc = new Ammiak();
        return new PGMethodicHandler((Ammiak) calc);
    }

    public int[] getZvCodes() {
	return Ammiak.GAS_LIST;
    }
}
