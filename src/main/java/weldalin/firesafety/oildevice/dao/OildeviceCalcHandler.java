/*
 * Chooses the parser for a loaded calculation: an oildevice root fills the calculation from its
 * attributes, creating one if none was given, and passes later elements to an OildeviceCalcParser.
 */
package weldalin.firesafety.oildevice.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.oildevice.OildeviceCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Обработчики парсера
public class OildeviceCalcHandler extends CalcHandler {

	public OildeviceCalcHandler() {
	}

	public OildeviceCalcHandler(OildeviceCalc calc) {
		super(calc);
	}

	@Override
	protected void createParser(Attributes attributes) throws SAXException {
		if (rootName.equals("oildevice")) {
			// The no-argument constructor leaves calc null, so a fresh calculation is made here.
			if (calc == null) {
				calc = new OildeviceCalc();
			}
			calc.fromXML(attributes);
			handler = new OildeviceCalcParser(this, (OildeviceCalc) calc);
		} else {
			throw new SAXException("Неизвестный формат файла");
		}
	}
}
