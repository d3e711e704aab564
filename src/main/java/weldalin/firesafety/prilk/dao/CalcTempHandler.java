/*
 * Picks the parser for a stored calculation from its XML root. Only a "fire-temperature" root is
 * accepted: its attributes are loaded into a Gost047kCalc, and later elements go to a
 * CalcTempParser.
 */
package weldalin.firesafety.prilk.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.prilk.Gost047kCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalcTempHandler extends CalcHandler {
    
    public CalcTempHandler() {
    }
    
    public CalcTempHandler(Gost047kCalc calc) {
        super(calc);
    }
    
    protected void createParser(Attributes atts) throws SAXException {
        if ( rootName.equals("fire-temperature") ) {
            // A handler built with the no-argument constructor has no calc yet, so one is created
            // here before loading the root attributes.
            if ( calc == null )
                calc = new Gost047kCalc();
            calc.fromXML(atts);
            handler = new CalcTempParser(this, (Gost047kCalc)calc);
        }
        else {
            throw new SAXException("Неизвестный формат файла");
        }
    }
    
}
