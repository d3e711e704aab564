/*
 * Stateless remote bean behind IncinerationController that gives the inherited XML storage logic
 * of AbstractMethodicsXMLDAO the incineration methodics code, its gas list, PGMethodicParser
 * factories and a PGMethodicHandler.
 */
package weldalin.ecosafe.air.methodics.png.incineration.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.incineration.Incineration;
import weldalin.ecosafe.air.methodics.png.incineration.IncinerationController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(value = IncinerationController.class)
public class IncinerationDAO extends AbstractMethodicsXMLDAO implements
		IncinerationController {

	@Override
	public int getCodeMethodics() {
		return Incineration.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		// The list overload passes null for the single target; the overload below does the reverse
		// and fills one Incineration.
		return new PGMethodicParser(handler, list, null);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		return new PGMethodicParser(handler, null, (Incineration)methodics);
	}
	
	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calc is replaced by a new Incineration, so the handler always has a target; a
		// non-Incineration value fails the cast with ClassCastException.
		if(calc == null){
			calc = new Incineration();
		}
		return new PGMethodicHandler((Incineration)calc);
	}
	
	@Override
	public int[] getZvCodes() {
		// These pollutant codes come from the same GAS_LIST constant that IncinerationTask returns
		// as its gas list.
		return Incineration.GAS_LIST;
	}
}
