/*
 * Chooses the parser for a saved calculation by its root element. Only "gost047-l" is accepted:
 * its attributes fill the calc head and later elements go to Gost047lParser. Any other root stops
 * reading with a SAXException.
 */
package weldalin.firesafety.prill.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.prill.Gost047lCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Gost047lHandler extends CalcHandler {

    public Gost047lHandler() {
    }

    public Gost047lHandler(CalcHead calc) {
        super(calc);
    }

    @Override
    protected void createParser(Attributes attributes) throws SAXException {
        if (rootName.equals("gost047-l")) {
            if (calc == null)
                calc = new Gost047lCalc();
            calc.fromXML(attributes);
            handler = new Gost047lParser(this, (Gost047lCalc) calc);
        } else
            throw new SAXException("Неизвестный формат файла");
    }
}
