package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Расчет эмиссии метана для свалки твёрдых коммунальных отходов
 */
public class Hg6ASource extends AbstractHgSource  {

	private static final long serialVersionUID = -2085537347317567772L;
	/** Rus: Заголовок */
	public static final String CAPTION = "A. Полигоны захоронения ТО";
	
	/** Rus: ОХ */
	private static final String OX = "OX";
	/** Rus: R */
	private static final String R = "R";
	
	/**
	 * Rus: Полигон
	 */
	private PolygonKind polygonKind;
	
	/**
	 * Rus: Выброс метана
	 */
	private double ch4;
	
	/**
	 * Rus: Коэффициент окисления CH4 в слоях покрытия
	 */
	private double ox;
	
	/**
	 * Rus: Поправочный коэфициент на утилизацию метана из тела свалки
	 */
	private double r;
	
	public Hg6ASource(PolygonKind pk) {
		polygonKind = pk;
	}
	
	/**
	 * Наименование полигона
	 */
	@Override
	public String getTitle() {
		return polygonKind != null? polygonKind.toString(): null;
	}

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
		return 0;
	}

	/**
	 * Код полигона
	 */
	@Override
	public int getCode() {
		// Throws NullPointerException when the source was built without a polygon kind, unlike
		// getTitle, which tolerates null.
		return polygonKind.ordinal();
	}

	public PolygonKind getPolygonKind() {
		return polygonKind;
	}
	
	private double getMcf() {
		return polygonKind.getMcf();
	}

	public double getOx() {
		return ox;
	}

	public void setOx(double ox) {
		// Setters recalculate only on a real change, so reading an equal value from XML leaves the
		// dirty flag untouched.
		if (this.ox != ox) {
			this.ox = ox;
			setDirty();
			calc();
		}
	}

	public double getR() {
		return r;
	}

	public void setR(double r) {
		if (this.r != r) {
			this.r = r;
			setDirty();
			calc();
		}
	}

	@Override
	protected void calc() {
		double f = getQuantity();
		// Worked number: quantity 1000 with MCF 1.0 gives 1000*0.27/16 = 16.875 before R and OX
		// are applied.
		double q = (1.0/16)*getMcf()*(f*0.27);
		// R is subtracted before the oxidation factor, so an R larger than the generated amount
		// gives a negative emission, which is not clamped.
		ch4 = Utilities.round(((q - getR())*(1-getOx())), 4);
		// Only methane contributes to the sum, scaled by its global warming potential; CO2 and N2O
		// are always zero here.
		sum = Utilities.round(ch4*Gas.CH4.getGwp(), 4);
	}
	
	
	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		// Rus: Коэффициент окисления CH4 в слоях покрытия
		if (getOx()>0) {
			xml.append("<").append(OX).append(">").append(getOx()).append("</").append(OX).append(">");
		}
		// Rus: Поправочный коэфициент на утилизацию метана из тела свалки
		if (getR()>0) {
			xml.append("<").append(R).append(">").append(getR()).append("</").append(R).append(">");
		}
	}

	
	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)		throws SAXException {
		// Claims the element so the base parser does not handle it; the value is applied in
		// endElement.
		if (name.equals(OX)) {
			return true;
		}
		if (name.equals(R)) {
			return true;
		}
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value)	throws SAXException {
		if (name.equals(OX)) {
			// Rus: Коэффициент окисления CH4 в слоях покрытия
			setOx(Utilities.parseDouble(value.toString()));
			return;
		}
		if (name.equals(R)) {
			// Rus: Поправочный коэфициент на утилизацию метана из тела свалки
			setR(Utilities.parseDouble(value.toString()));
			return;
		}
		super.endElement(name, value);
	}
}
