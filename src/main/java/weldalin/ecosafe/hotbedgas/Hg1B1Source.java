package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Выбросы метана от производственного процесса (твердое топливо).
 */
public class Hg1B1Source extends AbstractHgSource implements XMLParser {

	private static final long serialVersionUID = 4412110922945106758L;

	public static final String CAPTION = "B.1.Твердое топливо"; 
	
	// вид производства (процесса)
	private Processes production;

	// метан
	protected double ch4;
	
	// коэффициент выбросов; по умолчанию максимальный для процесса,
	// ограничивается диапазоном процесса
	private double kf; 

	public Hg1B1Source(Processes production) {
		this.production = production;
		// Throws NullPointerException on a null production, although other methods allow for one.
		this.kf = production.getKfMax();
	}

	@Override
	public String getTitle() {
		return production == null ? "" : production.getName();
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
		return 0;
	}

	/**
	 * @return выбросы закиси азота (N2O)
	 */
	@Override
	public double getN2O() {
		return 0;
	}

	@Override
	public int getCode() {
		return production == null ? -1 : production.ordinal();
	}

	/**
	 * @return the kf
	 */
	public double getKf() {
		return kf;
	}

	/**
	 * @param kf the kf to set
	 */
	public void setKf(double kf) {
		this.kf = checkKf(kf);
		setDirty();
		calc();
	}

	/**
	 * Проверки на правильный диапазон kf
	 */
	private double checkKf(double kf) {
		if (production == null) {
			return 0;
		}
		// Zero counts as unset and takes the maximum; values outside the process range are
		// clamped. For example, with a range of 5 to 10, 12 gives 10, 3 gives 5 and 0 gives 10.
		if (kf > production.getKfMax() || kf == 0) {
			return production.getKfMax();
		} else if (kf < production.getKfMin()) {
			return production.getKfMin();
		} else {
			return kf;
		}
	}
	
	
	/**
	 * Изменить вид производства (процесса)
	 * 
	 * @param production - вид производства
	 */
	public void setProduction(Processes production) {
		this.production = production;
		// A change of process resets kf to the new process's maximum, so an earlier value is
		// dropped.
		this.kf = production.getKfMax();
		setDirty();
		calc();
	}

	/**
	 * @return вид производства (процесса)
	 */
	public Processes getProduction() {
		return production;
	}
		

	protected void calc() {
		double co = 0.67; // коэффициент пересчёта
		// Example: quantity 1000 and kf 10 give 1000*10*0.67/1000 = 6.7 of CH4.
		ch4 = Utilities.round(getQuantity() * getKf() * co / 1000, 4);
		sum = Utilities.round(ch4 * Gas.CH4.getGwp(), 4);
	}

	/***********************************************
	 * методы для записи/чтения источника из XML
	 * 
	 ***********************************************/

	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		// checkKf never lets a set process have kf below its minimum, so kf is written unless it
		// is zero.
		if (getKf() > 0) {
			xml.append("<kf>" + getKf() +"</kf>");
		}
	}
	
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (name.equals("kf")) {
			return true;
		}
		return super.startElement(name, attributes);
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals("kf")) {
			// setKf clamps the value read back into the process range.
			setKf(Utilities.parseDouble(value.toString()));
			return;
		}
		super.endElement(name, value);
	}

}
