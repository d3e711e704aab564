/*
 * Begins reading a saved pumping calculation, filling it from the root element's attributes and
 * handing later elements to a pumping parser.
 */
package weldalin.firesafety.pumping.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.pumping.PumpingCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalcPumpingHandler extends CalcHandler {

	public CalcPumpingHandler() {
		super();
	}
	
	public CalcPumpingHandler(PumpingCalc calc) {
		super(calc);
	}

	@Override
	protected void createParser(Attributes attributes) throws SAXException {
		if (rootName.equals(PumpingCalc.TAG)) {
			// Fills the calculation given to the constructor if there is one; otherwise it creates
			// a fresh one.
			if (calc == null) {
				calc = new PumpingCalc();
			}
			calc.fromXML(attributes);
			handler = new CalcPumpingParser(this, (PumpingCalc) calc);
		} else {
			throw new SAXException("Неизвестный формат файла");
		}
	}
}
