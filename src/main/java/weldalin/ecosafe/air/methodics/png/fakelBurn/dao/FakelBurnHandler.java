/*
 * SAX handler that checks the root element, loads its attributes into a FakelBurn, and then passes
 * further parsing to a FakelBurnParser.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn.dao;

import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurn;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurnParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Обработчик событий SAX parsera для FakelBurnParser
 */
public class FakelBurnHandler extends MethodicHandler {

	/**
	 * Конструктор
	 */
	public FakelBurnHandler() {
		super();
	}
	
	/**
	 * Конструктор
	 * 
	 * @param calc Методика
	 */
	public FakelBurnHandler(FakelBurn calc) {
		super(calc);
	}

	@Override
	protected void createParser(Attributes attrs) throws SAXException {
		// Accepts the root either as the short tag or as the fully qualified class name; any other
		// root ends parsing with a SAXException.
		if (rootName.equals("fakelBurn") || rootName.equals(FakelBurn.class.getName())) {
			// The no-argument constructor leaves the methodic null, so one is created here.
			if (methodic == null)
				methodic = new FakelBurn();
			// Only the root's attributes are read at this point.
			methodic.fromXML(attrs);
			// the gas composition follows as child elements
			handler = new FakelBurnParser(this, null, (FakelBurn) methodic, null);
		} else
			throw new SAXException("Неизвестный формат файла");
	}
}
