/*
 * Methane source for oil and gas processes, reusing the inherited process and `kf` handling. CH4
 * is quantity × fuel tnz × kf / 1e6, and `sum` weights it by the CH4 GWP. Oil processes get the
 * oil fuel at construction, and only gas processes accept another fuel afterwards. The fuel is
 * saved as its ordinal in a fuel element after `kf`.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Выбросы метана от производственного процесса (нефть и природный газ).
 */
public class Hg1B2Source extends Hg1B1Source {

	private static final long serialVersionUID = 3315804825615344413L;

	public static final String CAPTION = "B.2.Нефть и природный газ";
	
	private ShortFuel fuel;
	
	public Hg1B2Source(Processes production) {
		super(production);
		// Other processes start with a null fuel, so `getTnz` is 0 and ch4 stays 0 until a fuel is
		// set.
		if (production.isOil()) {
			this.fuel = ShortFuel.oil;
		}
	}

	public void setFuel(ShortFuel fuel) {
		// вид топлива задаётся только для газовых процессов
		if (getProduction().isGas()) {
			this.fuel = fuel;
			setDirty();
			calc();
		}
	}
	
	public ShortFuel getFuel() {
		return fuel;
	}
	
	public double getTnz() {
		return fuel == null ? 0 : fuel.getTnz();
	}

	protected void calc() {
		// Example: quantity 1000, tnz 35, kf 2 gives ch4 = 70000 / 1e6 = 0.07.
		ch4 = Utilities.round(getQuantity() * getTnz() * getKf() / 1e6, 4);
		sum = Utilities.round(ch4 * Gas.CH4.getGwp(), 4);
	}

	/***********************************************
	 * методы для записи/чтения источника из XML
	 * 
	 ***********************************************/

	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		if (getFuel() != null) {
			// Only the ordinal is saved, so the meaning of stored data depends on the order of the
			// `ShortFuel` constants.
			xml.append("<fuel>" + getFuel().ordinal() + "</fuel>");
		}
	}
	
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (name.equals("fuel")) {
			return true;
		}
		return super.startElement(name, attributes);
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals("fuel")) {
			int code = Integer.parseInt(value.toString());
			// Codes at or beyond the number of constants are skipped; valid ones still pass
			// through `setFuel`, so they are also dropped for non-gas processes.
			if (code < ShortFuel.values().length) {
				setFuel(ShortFuel.values()[code]);
			}
			return;
		}
		super.endElement(name, value);
	}

	
}
