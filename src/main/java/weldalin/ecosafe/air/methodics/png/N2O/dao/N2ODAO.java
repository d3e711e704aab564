/*
 * Stateless remote bean that stores and loads N2O calculations as XML through the shared methodics
 * DAO base. It supplies the methodics code, builds PGMethodicParser instances for loading either a
 * list of calculations or one calculation, and wraps an N2O in a PGMethodicHandler for writing.
 * The substance codes it reports are N2O.GAS_LIST.
 */
package weldalin.ecosafe.air.methodics.png.N2O.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.N2O.N2O;
import weldalin.ecosafe.air.methodics.png.N2O.N2OController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Контроллер расчета N2O: расчет хранится в LISTMETODICSDATA как XML (см. PGMethodicHandler).
 */
@Remote(N2OController.class)
@Stateless
public class N2ODAO extends AbstractMethodicsXMLDAO implements N2OController {

	public int getCodeMethodics() {
		return N2O.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodicsList) {
		// Passes null as the single target, so the parser fills the given list.
		return new PGMethodicParser(handler, methodicsList, null);
	}

	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// Casts to N2O, so passing any other IMethodics type throws ClassCastException.
		return new PGMethodicParser(handler, null, (N2O) methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics methodics) {
		if (methodics == null) {
			// A null argument gets a fresh default N2O (id 0), so the handler always has a
			// calculation to work on.
			methodics = new N2O();
		}
		return new PGMethodicHandler((N2O) methodics);
	}

	@Override
	public int[] getZvCodes() {
		return N2O.GAS_LIST;
	}
}
