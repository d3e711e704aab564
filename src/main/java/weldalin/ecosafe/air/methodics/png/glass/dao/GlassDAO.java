/*
 * Stateless EJB that plugs the glass methodology into the shared XML-backed methodics DAO. It
 * supplies the methodology code, the CO2 gas list, and the parser and handler that build Glass
 * objects from XML.
 */
package weldalin.ecosafe.air.methodics.png.glass.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.glass.Glass;
import weldalin.ecosafe.air.methodics.png.glass.GlassController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(GlassController.class)
@Stateless
public class GlassDAO extends AbstractMethodicsXMLDAO implements GlassController {
	public int getCodeMethodics() {
		return Glass.CODE_METHODICS;
	}

	/**
	 * For a list target, the parser gets no single methodic.
	 */
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodicsList) {
		return new PGMethodicParser(handler,methodicsList,null);
	}
	
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodic) {
		// The cast throws ClassCastException if the methodic is not a Glass.
		return new PGMethodicParser(handler,null,(Glass) methodic);
	}
	
	protected MethodicHandler createHandler(AbstractMethodics  methodics ) {
		// A null argument is replaced by a fresh Glass, so the handler always has an object to
		// fill.
		if(methodics==null)
			methodics = new Glass();
		return new PGMethodicHandler((Glass)methodics);
	}

	@Override
	public int[] getZvCodes() {
		return Glass.GAS_LIST;
	}
		
}
