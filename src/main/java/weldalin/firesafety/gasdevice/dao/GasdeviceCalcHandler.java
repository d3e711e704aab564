/*
 * SAX handler that accepts only documents whose root is the gasdevice tag. It loads the root's
 * attributes into a GasdeviceCalc and passes later events to a GasdeviceCalcParser.
 */
package weldalin.firesafety.gasdevice.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.gasdevice.GasdeviceCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GasdeviceCalcHandler extends CalcHandler {

	public GasdeviceCalcHandler() {}

	public GasdeviceCalcHandler(GasdeviceCalc calc) {
		super(calc);
	}

	@Override
	protected void createParser(Attributes attributes) throws SAXException {
		if (rootName.equals(GasdeviceCalc.TAG)){
			// Reuses the calc given to the constructor and creates one only when none was
			// supplied.
			if (calc==null) calc=new GasdeviceCalc();
			calc.fromXML(attributes);
			handler=new GasdeviceCalcParser(this, (GasdeviceCalc)calc);
		}
		else throw new SAXException("Неизвестный формат файла");
	}
}
