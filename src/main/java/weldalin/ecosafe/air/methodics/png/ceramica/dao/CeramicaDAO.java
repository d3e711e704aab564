/*
 * Stateless remote EJB that ties the generic XML-backed methodics DAO to the ceramics methodics.
 * It reports methodics code 85 and the CO2-only gas list from Ceramica. It builds PG parsers and
 * handlers typed to Ceramica: the list form of createParser passes no single methodics, and the
 * single form passes no list.
 */
package weldalin.ecosafe.air.methodics.png.ceramica.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.ceramica.Ceramica;
import weldalin.ecosafe.air.methodics.png.ceramica.CeramicaController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Реализация EJB для расчета выбросов ПГ при производстве керамических изделий.
 * 
 */
@Remote(CeramicaController.class)
@Stateless
public class CeramicaDAO extends AbstractMethodicsXMLDAO implements CeramicaController {

    @Override
    public int getCodeMethodics() {
        return Ceramica.CODE_METHODICS;
    }

    @Override
    public XMLParser createParser(final XMLReaderHandler handler, final List<IMethodics> methodics) {
        return new PGMethodicParser(handler, methodics, (Ceramica) null);
    }

    @Override
    public XMLParser createParser(final XMLReaderHandler handler, final IMethodics methodics) {
        // The argument is cast to Ceramica, so null passes through but any other IMethodics type
        // throws ClassCastException.
        return new PGMethodicParser(handler, null, (Ceramica) methodics);
    }


    @Override
    protected MethodicHandler createHandler(AbstractMethodics methodic) {
        // A null methodic is replaced by a new Ceramica with id 0, so the handler always has an
        // object to fill.
        if (methodic == null) {
            methodic = new Ceramica();
        }

        return new PGMethodicHandler((Ceramica) methodic);
    }

    @Override
    public int[] getZvCodes() {
        return Ceramica.GAS_LIST;
    }
}
