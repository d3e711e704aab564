/*
 * Stateless remote data-access bean for the aviation methodics (code 93), reading and writing its
 * XML through the shared greenhouse-gas parser and handler. The list form of createParser collects
 * many saved records, while the single form fills a given Avia; createHandler supplies a fresh
 * Avia when none is passed.
 */
package weldalin.ecosafe.air.methodics.png.avia.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.avia.Avia;
import weldalin.ecosafe.air.methodics.png.avia.AviaController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote({AviaController.class})
@Stateless
public class AviaDAO extends AbstractMethodicsXMLDAO implements AviaController {
	
	public int getCodeMethodics() {
		return Avia.CODE_METHODICS;
	}
	
	public XMLParser createParser(XMLReaderHandler parser, List<IMethodics> xmlList) {
		return new PGMethodicParser(parser, xmlList, null);
	}
	
	public XMLParser createParser(XMLReaderHandler parser, IMethodics methodics) {
		// The methodics passed in must be an Avia, or the cast throws ClassCastException.
		return new PGMethodicParser(parser, null, (Avia) methodics);
	}
	
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		if (calc == null){
			calc = new Avia();
		}
		return new PGMethodicHandler((Avia) calc);
	}

	public int[] getZvCodes() {
		return Avia.GAS_LIST;
	}
}
