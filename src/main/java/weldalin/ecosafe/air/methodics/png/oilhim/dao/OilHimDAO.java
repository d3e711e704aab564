/*
 * Connects the OilHim calculation to the shared XML-backed methodics storage. It supplies the
 * methodics code and the gas list, and it builds the parser and handler that read and write OilHim
 * records. The list parser overload collects many records, and the single overload fills one given
 * instance.
 */
package weldalin.ecosafe.air.methodics.png.oilhim.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.oilhim.OilHim;
import weldalin.ecosafe.air.methodics.png.oilhim.OilHimController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Контроллер расчета OilHim: расчет хранится в LISTMETODICSDATA как XML (см. PGMethodicHandler).
 */
@Remote(OilHimController.class)
@Stateless
public class OilHimDAO extends AbstractMethodicsXMLDAO implements OilHimController {

	public int getCodeMethodics() {
		return OilHim.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodicsList) {
		return new PGMethodicParser(handler, methodicsList, null);
	}

	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The cast needs an OilHim, and any other IMethodics type fails here with
		// ClassCastException.
		return new PGMethodicParser(handler, null, (OilHim) methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics methodics) {
		// A null argument is replaced by a fresh OilHim, so the handler always has an instance to
		// fill.
		if (methodics == null) {
			methodics = new OilHim();
		}
		return new PGMethodicHandler((OilHim) methodics);
	}

	@Override
	public int[] getZvCodes() {
		return OilHim.GAS_LIST;
	}
}
