/*
 * Computes methane and nitrous-oxide emissions for one domestic wastewater source from the
 * inherited quantity and the coefficient a, and stores their GWP-weighted total in the inherited
 * sum field. Setting a marks the source dirty and reruns calc, so reading the A element through
 * endElement also refreshes the results.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Расчет эмиссии парниковых газов для обрабатываемых сточных вод
 */
public class Hg6B1Source extends AbstractHgSource  {

	private static final long serialVersionUID = -2085537347317567772L;
	/** Rus: Заголовок */
	public static final String CAPTION = "B. 1. Очистка бытовых и коммерческих сточных вод";
	
	/** Rus: A */
	private static final String A = "A"; 
	
	/**
	 * Выброс метана
	 */
	private double ch4;
	
	/**
	 * Выброс окиси азота
	 */
	private double n2o;
	
	/**
	 * Оценка коэффициента роста прироста протеина пользователя
	 */
	private double a;

	/**
	 * Эмиссия метана
	 */
	@Override
	public double getCH4() {
		return ch4;
	}

	/**
	 * Эмиссия углекислого газа
	 */
	@Override
	public double getCO2() {
		return 0;
	}

	/**
	 * Эмиссия окиси азота
	 */
	@Override
	public double getN2O() {
		return n2o;
	}

	/**
	 * Заголовок
	 */
	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Код
	 */
	@Override
	public int getCode() {
		return 0;
	}

	public double getA() {
		return a;
	}

	public void setA(double a) {
		// When the value is unchanged, the source is not marked dirty and nothing is recalculated,
		// so reloading the same value leaves it clean.
		if (this.a != a) {
			this.a = a;
			setDirty();
			calc();
		}
	}

	@Override
	protected void calc() {
		// Methane depends only on quantity; for example, a quantity of 1000 gives 4.11.
		ch4 = Utilities.round(getQuantity()*0.00411, 4);
		// Nitrous oxide scales with both quantity and a, so while a is zero it stays zero.
		n2o = Utilities.round(getQuantity()*getA()*0.0025, 4);
		sum = Utilities.round(ch4*Gas.CH4.getGwp() + n2o*Gas.N2O.getGwp(), 4);
	}
	

	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		// A zero or negative a is not written, so a source read back from this XML keeps a at
		// zero.
		if (getA() > 0) {
			xml.append("<").append(A).append(">")
				.append(getA())
				.append("</").append(A).append(">");
		}
	}

	/* (non-Javadoc)
	 * @see and.util.xml.XMLReader#createParser(and.util.xml.XMLReaderHandler)
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		// Returning true claims the A element for this source; its value is applied in endElement.
		if (name.equals(A)) {
			return true;
		}
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value)
			throws SAXException {
		if (name.equals(A)) {
			setA(Utilities.parseDouble(value.toString()));
			return;
		}
		super.endElement(name, value);
	}
}
