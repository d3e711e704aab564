package weldalin.firesafety.overpass.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.overpass.OverpassCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DAO для работы с файлами расчета пожара на эстакадах в XML формате.
 * 
 *
 */
public class CalcOverpassHandler extends CalcHandler {

	/**
	 * Конструктор
	 */
	public CalcOverpassHandler() {
	}

	/**
	 * Конструктор для преобразования BLOB в объект
	 * 
	 * @param calc
	 */
	public CalcOverpassHandler(final OverpassCalc calc) {
		super(calc);
	}

	/**
	 * Создание парсера по корневому тэгу XML файла.
	 */
	@Override
	protected void createParser(Attributes atts) throws SAXException {
		// Only a document whose root tag is OverpassCalc.TAG is accepted; any other root aborts
		// parsing with a SAXException.
		if (rootName.equals(OverpassCalc.TAG)) {
			// A calc passed to the constructor is filled in place; a new one is created only when
			// none was given.
			if (calc == null) {
				calc = new OverpassCalc();
			}
			calc.fromXML(atts);
			// Root attributes are read before the nested parser takes over, so that parser sees an
			// already initialised calc.
			handler = new CalcOverpassParser(this, (OverpassCalc) calc);
		} else {
			throw new SAXException("Неизвестный формат файла");
		}
	}
}
