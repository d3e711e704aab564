/*
 * Reads the root element of a saved reservoir fire calculation into a ReservFireCalc. It then
 * passes the remaining XML to a CalcReservParser that fills the same object.
 */
package weldalin.firesafety.reserv.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.reserv.ReservFireCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalcReservHandler extends CalcHandler {

	public CalcReservHandler() {
		super();
	}

	public CalcReservHandler(ReservFireCalc calc) {
		super(calc);
	}		

	@Override
	protected void createParser(Attributes attributes) throws SAXException {
		// Any root other than fire-reservoir aborts with a SAXException reporting an unknown file
		// format.
		if (this.rootName.equals("fire-reservoir")) {
			// A calc given to the constructor is reused; otherwise a new one is created.
			if (calc == null)
				calc = new ReservFireCalc();
			calc.fromXML(attributes);
			handler = new CalcReservParser(this, (ReservFireCalc) calc);
		} else {
			throw new SAXException("Неизвестный формат файла");
		}
	}
}
