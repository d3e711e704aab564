/*
 * Stateless bean, exposed remotely through IzvestController, that stores Izvest methodics as XML.
 * It supplies the methodics code and the CO2 gas list, and it creates the parsers and the handler
 * used to read that XML.
 */
package weldalin.ecosafe.air.methodics.png.izvest.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.izvest.Izvest;
import weldalin.ecosafe.air.methodics.png.izvest.IzvestController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(IzvestController.class)
@Stateless
public class IzvestDAO extends AbstractMethodicsXMLDAO implements IzvestController {

	@Override
	public int getCodeMethodics() {
		return Izvest.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> ls) {
		return new PGMethodicParser(handler, ls, null);	
	}
	
	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics m) {
		// The cast requires m to be an Izvest.
		return new PGMethodicParser(handler, null, (Izvest)m);	
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics dest) {
		// With no target a new Izvest is made. A target of any other type fails the cast.
		if (dest == null) dest = new Izvest();
		return new PGMethodicHandler((Izvest)dest);
	}

	@Override
	public int[] getZvCodes() {
		return Izvest.GAS_LIST;
	}

}
