/*
 * Stateless bean that stores coke methodics as XML. It reports the methodic code and the CO2-only
 * gas list, and supplies the parsers and handler that read the methodics back.
 */
package weldalin.ecosafe.air.methodics.png.koks.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.koks.Koks;
import weldalin.ecosafe.air.methodics.png.koks.KoksController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(KoksController.class)
public class KoksDAO extends AbstractMethodicsXMLDAO implements KoksController {

	public int getCodeMethodics() {
		return Koks.CODE_METHODICS;
	}


	/**
	 * This overload collects parsed methodics into the given list. The single-object overload
	 * below fills the passed instance instead, which must be a Koks or the cast fails.
	 */
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		return new PGMethodicParser(handler, list, null);
	}
	
	public XMLParser createParser(XMLReaderHandler handler,IMethodics im) {
		return new PGMethodicParser(handler, null, (Koks)im);
	}

	protected MethodicHandler createHandler(AbstractMethodics im) {
		// A null instance is replaced by a fresh Koks, so the handler always has a target to fill.
		if( im == null){
			im = new Koks();
		}
		return new PGMethodicHandler((Koks)im);
	}


	public int[] getZvCodes() {
		return Koks.GAS_LIST;
	}
}
