/*
 * Connects the shared XML-based methodics storage to the primary aluminium greenhouse-gas
 * methodic. The methodic and gas codes come from Allum, parsing uses PGMethodicParser, and
 * handling uses PGMethodicHandler bound to an Allum instance.
 */
package weldalin.ecosafe.air.methodics.png.allum.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.allum.Allum;
import weldalin.ecosafe.air.methodics.png.allum.AllumController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Хранение данных методики расчета выбросов парниковых газов
 * при производстве первичного алюминия.
 */
@Stateless
@Remote(AllumController.class)
public class AllumDAO extends AbstractMethodicsXMLDAO implements AllumController {

	
	public int getCodeMethodics() {
		return Allum.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> list) {
		// List overload: the parser gets the list and a null single methodic, and the overload
		// below does the reverse.
		return new PGMethodicParser(handler, list, null);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The cast throws ClassCastException unless methodics is an Allum or null.
		return new PGMethodicParser(handler, null, (Allum) methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calc is replaced by a new Allum, so the handler always receives an instance.
		if (calc == null)
			calc = new Allum();
		return new PGMethodicHandler((Allum) calc);
	}

	public int[] getZvCodes() {
		return Allum.GAS_LIST;
	}




}
