package weldalin.ecosafe.failure.sto.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.sto.J3Calc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Чтение XML файла с данными расчета метеорологических условий 
 * для блока J3 "Фугасы".
 */
class CalcJ3Handler extends CalcHandler {
    /**
     * Constructor for CalcJ3Handler.
     */
    public CalcJ3Handler() {
        super();
    }

	/**
	 * Constructor.
	 * @param calc расчет.
	 */
    public CalcJ3Handler(final J3Calc calc) {
        super(calc);
    }

    /**
     * Создание парсера и разбор настроечных параметров.
     */
    protected void createParser(final Attributes attributes) throws SAXException {
    	// Only a root element named J3Calc.TAG is accepted, and any other root fails the parse.
    	if (rootName.equals(J3Calc.TAG)) {
    		// A new J3Calc is created only when no calculation was supplied; otherwise the one
    		// passed in is filled in place.
    		if (calc == null)
    			calc = new J3Calc();
    		calc.fromXML(attributes);
    		// The cast requires that a supplied calc is a J3Calc, otherwise it throws
    		// ClassCastException.
    		handler = new CalcJ3Parser(this, (J3Calc)calc);
    	} else
        throw new SAXException("Неизвестный формат файла");
    }
}
