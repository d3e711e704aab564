/*
 * Fuel-combustion source: `calc` turns the quantity and the fuel's coefficients into CO2, CH4 and
 * N2O, each rounded to four places. It then adds them into `sum` as a CO2 equivalent using each
 * gas's GWP. Recalculation happens on `setQuantity`, on `setFuel` and when a fuel element is
 * parsed. The fuel is written inside the source element and read back by `startElement`, and the
 * code is the fuel's code, or -1 without a fuel.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Сжигание топлива (fuel) для расчета парниковых выбросов
 */
public class Hg1ASource extends AbstractHgSource {

	private static final long serialVersionUID = -2085537347317567772L;

	public static final String CAPTION1 = "A.1.Производство энергии"; 
	public static final String CAPTION2 = "A.2.Промышленность и строительство";
	public static final String CAPTION3 = "A.3.Транспорт (подвижные источники)";  
	
	// Сжигаемое топливо
	private Fuel fuel;
	
	private double co2;
	private double ch4;
	private double n2o;

	public Hg1ASource(Fuel fuel) {
		this.fuel = fuel;
	}

	@Override
	public String getTitle() {
		return fuel == null ? "" : fuel.getName();
	}

	/**
	 * @return выбросы метана (CH4)
	 */
	@Override
	public double getCH4() {
		return ch4;
	}

	/**
	 * @return выбросы диоксида углерода (СO2)
	 */
	@Override
	public double getCO2() {
		return co2;
	}

	/**
	 * @return выбросы закиси азота (N2O)
	 */
	@Override
	public double getN2O() {
		return n2o;
	}

	@Override
	public int getCode() {
		return fuel == null ? -1 : fuel.getCode();
	}

	public void setFuel(Fuel fuel) {
		this.fuel = fuel;
		setDirty();
		calc();
	}
	
	public Fuel getFuel() {
		return fuel;
	}

	protected void calc() {
		if (fuel == null) {
			// Without a fuel, co2, ch4, n2o and `sum` keep their previous values.
			return;
		}
		// Nulls left by `Fuel.fromXml` count as zero here.
		double k1 = (fuel.getK1() == null) ? 0 : fuel.getK1();
		double k2 = (fuel.getK2() == null) ? 0 : fuel.getK2();
		double tnz = (fuel.getTnz() == null) ? 0 : fuel.getTnz();
		double k3ch4 = (fuel.getK3ch4() == null) ? 0 : fuel.getK3ch4();
		double k3n2o = (fuel.getK3n2o() == null) ? 0 : fuel.getK3n2o();
			
		// 44/12 - пересчёт массы углерода в массу CO2
		co2 = Utilities.round(getQuantity() * k1 * tnz * k2 * 44 / 12 / 1000.0, 4);
		ch4 = Utilities.round(getQuantity() * k1 * tnz  * k3ch4 /1000.0, 4);
		n2o = Utilities.round(getQuantity() * k1 * tnz  * k3n2o / 1000.0, 4);
		// Example: quantity 1000, k1 1, tnz 10, k2 20 gives co2 = 1000·1·10·20·44/12/1000 =
		// 733.3333; ch4 and n2o are then weighted by their GWP and added.
		sum = Utilities.round(co2 + ch4 * Gas.CH4.getGwp() + n2o * Gas.N2O.getGwp(), 4);
	}
	
	/***********************************************
	 * методы для записи/чтения источника из XML
	 * 
	 ***********************************************/

	protected void fieldsToXml(StringBuffer xml) {
		if (fuel != null) {
			fuel.toXml(xml);
		}
	}
	
	/**
	 * Returns itself after storing the handler, so this object receives the nested callbacks and
	 * the base `endElement` can pop that handler at the closing source tag.
	 */
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		// The tag name "fuel" matches what `Fuel.toXml` writes. Quantity precedes fuel in the
		// output, so when this `calc()` runs, the parsed quantity is already set; the earlier
		// `setQuantity` call computed nothing because the fuel was still null.
		if (name.equals(Fuel.class.getSimpleName().toLowerCase())) {
			fuel = Fuel.fromXml(attributes);
			calc();
			return true;
		}
		return super.startElement(name, attributes);
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		super.endElement(name, value);
	}
	
}
