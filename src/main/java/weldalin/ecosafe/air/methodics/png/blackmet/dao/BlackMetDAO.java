/*
 * Stateless bean that stores and loads BlackMet calculations as XML under methodics code 89, with
 * CO2 as the only pollutant code; parsing and handling reuse the shared PG parser and handler
 * classes.
 */
package weldalin.ecosafe.air.methodics.png.blackmet.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMet;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMetController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote({BlackMetController.class})
@Stateless
public class BlackMetDAO extends AbstractMethodicsXMLDAO implements
		BlackMetController {

	public int getCodeMethodics() {
		return BlackMet.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> methodicsList) {

		// The list form passes no target object and the single form passes no list, so each parser
		// fills only the one it is given.
		return new PGMethodicParser(handler, methodicsList, null);
	}

	public XMLParser createParser(XMLReaderHandler handler,
			IMethodics methodics) {

		return new PGMethodicParser(handler, null, (BlackMet) methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calculation is replaced by a new BlackMet; anything passed in must be a BlackMet,
		// or the cast fails.
		if (calc == null) {
			calc = new BlackMet();
		}
		return new PGMethodicHandler((BlackMet) calc);
	}

	public int[] getZvCodes() {
		return BlackMet.GAS_LIST;
	}

}
