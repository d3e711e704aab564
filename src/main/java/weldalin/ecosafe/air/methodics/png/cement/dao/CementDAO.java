/*
 * Supplies the cement methodics to the generic XML data access base as a stateless remote bean:
 * its code, its parsers, a handler and its gas codes, all taken from Cement.
 */
package weldalin.ecosafe.air.methodics.png.cement.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.cement.Cement;
import weldalin.ecosafe.air.methodics.png.cement.CementController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(CementController.class)
@Stateless
public class CementDAO extends AbstractMethodicsXMLDAO implements CementController {
    public int getCodeMethodics() {
        return Cement.CODE_METHODICS;
    }



    /**
     * Parses into the given list; the parser's single-methodics argument stays null.
     */
    public XMLParser createParser(XMLReaderHandler xmlReaderHandler, List<IMethodics> list) {
        return new PGMethodicParser(xmlReaderHandler, list, null);
    }

    /**
     * Fills one existing methodics instead of a list; anything that is not a Cement fails the cast
     * with ClassCastException.
     */
    public XMLParser createParser(XMLReaderHandler xmlReaderHandler, IMethodics methodics) {
        return new PGMethodicParser(xmlReaderHandler, null, (Cement)methodics);
    }


    protected MethodicHandler createHandler(AbstractMethodics methodics) {
        // A null methodics is replaced by a fresh Cement, so the handler always gets a target.
        if (methodics == null)
            methodics = new Cement();
        return new PGMethodicHandler((Cement)methodics);
    }

    public int[] getZvCodes() {
        return Cement.GAS_LIST;
    }
}
