/*
 * Stateless remote bean linking the shared XML-backed methodics storage to N2OStok: it reports
 * code 102, builds PGMethodicParser instances for list or single-object parsing, and wraps N2OStok
 * objects in a PGMethodicHandler.
 */
package weldalin.ecosafe.air.methodics.png.N2Ostok.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.N2Ostok.N2OStok;
import weldalin.ecosafe.air.methodics.png.N2Ostok.N2OStokController;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * The DAO object of the N2OStok methodics
 */
@Remote(N2OStokController.class)
@Stateless
public class N2OStokDAO extends AbstractMethodicsXMLDAO implements N2OStokController {

	public int getCodeMethodics() {
		return N2OStok.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler,
		List<IMethodics> methodicsList) {
		// The single-methodics slot is null, so parsed results go into the supplied list.
		return new PGMethodicParser(	handler,methodicsList, null);
	}

	public XMLParser createParser(XMLReaderHandler handler,
		IMethodics methodics) {
		// A methodics of another type makes this cast throw ClassCastException.
		return new PGMethodicParser(handler, null, (N2OStok)methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics methodics) {
		// A null argument is replaced with a new N2OStok with id 0, so the handler always wraps an
		// instance.
		if (methodics == null) {
			methodics = new N2OStok();
		}
		return new PGMethodicHandler((N2OStok) methodics);
	}

	/**
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO#getZvCodes()
	 */
	@Override
	public int[] getZvCodes() {
		// The list holds only the N2O code.
		return N2OStok.GAS_LIST;
	}
}
