package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Расчет выбросов парниковых газов при сгорании биомассы
 */
public class Hg8Source extends AbstractHgSource  {

	private static final long serialVersionUID = -2085537347317567772L;
	/** Rus: Заголовок */
	public static final String CAPTION = "8. Выбросы CO2 и других парниковых газов при сгорании биомассы";
	
	/** Rus: k[13] */
	private static final String K13 = "k13";
	/** Rus: k[14] */
	private static final String K14 = "k14";
	/** Rus: k[16] */
	private static final String K16 = "k16";
	
	/**
	 * Выброс диоксида углерода
	 */
	private double co2;
	
	/**
	 * Выброс метана
	 */
	private double ch4;

	/**
	 * Выброс окиси азота
	 */
	private double n2o;
	
	/**
	 * Rus: Коэффициент анализа и оценки значимости лесных ресурсов в ходе лесоуправления
	 */
	private int k13;
	
	/**
	 * Rus: Коэффициент анализа и оценки значимости лесных ресурсов в ходе лесоуправления
	 */
	private double k14 = 0.012;
	
	/**
	 * Rus: Эмиссии окиси азота на единицу сгоревшего углерода
	 */
	private double k16 = 0.007;
	
	/**
	 * Rus: Породы и виды леса, для которых выполнен расчет
	 */
	private TreeKind treeKind;
	
	public Hg8Source(TreeKind treeKind) {
		this.treeKind = treeKind;
		// Starts k13 at the tree kind's maximum; a null tree kind fails here.
		k13 = treeKind.getK13Max();
	}
	
	/**
	 * Вид леса, для которых выполнен расчет
	 * @return
	 */
	public TreeKind getTreeKind() {
		return treeKind;
	}

	/**
	 * Наименование вида леса
	 */
	@Override
	public String getTitle() {
		return treeKind != null? treeKind.toString(): null;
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
		return co2;
	}

	/**
	 * Эмиссия окиси азота
	 */
	@Override
	public double getN2O() {
		return n2o;
	}

	/**
	 * Код вида леса
	 */
	@Override
	public int getCode() {
		return treeKind.ordinal();
	}

	/**
	 * Rus: Коэффициент анализа и оценки значимости лесных ресурсов в ходе лесоуправления
	 * @return the k13
	 */
	public int getK13() {
		return k13;
	}

	/**
	 * Rus: Коэффициент анализа и оценки значимости лесных ресурсов в ходе лесоуправления
	 * @param k13 the k13 to set
	 */
	public void setK13(int k13) {
		// k13 is clamped to the tree kind's range before comparison, so out-of-range input is
		// silently corrected.
		if (k13 < treeKind.getK13Min()) {
			k13 = treeKind.getK13Min();
		} else if (k13 > treeKind.getK13Max()) {
			k13 = treeKind.getK13Max();
		}		
		if (this.k13 != k13) {
			this.k13 = k13;
			setDirty();
			calc();
		}
	}

	/**
	 * Rus: Коэффициент анализа и оценки значимости лесных ресурсов в ходе лесоуправления
	 * @return the k14
	 */
	public double getK14() {
		return k14;
	}

	/**
	 * Rus: Коэффициент анализа и оценки значимости лесных ресурсов в ходе лесоуправления
	 * @param k14 the k14 to set
	 */
	public void setK14(double k14) {
		// k14 is clamped into 0.009..0.015; the default of 0.012 lies inside that range.
		if (k14 < 0.009) {
			k14 = 0.009;
		} else if (k14 > 0.015) {
			k14 = 0.015;
		}
		if (this.k14 != k14) {
			this.k14 = k14;
			setDirty();
			calc();
		}
	}

	/**
	 * Rus: Эмиссии окиси азота на единицу сгоревшего углерода
	 * @param k16 the k16 to set
	 */
	public void setK16(double k16) {
		// k16 is clamped into 0.005..0.009; the default of 0.007 lies inside that range.
		if (k16 < 0.005) {
			k16 = 0.005;
		} else if (k16 > 0.009) {
			k16 = 0.009;
		}
		if (this.k16 != k16) {
			this.k16 = k16;
			setDirty();
			calc();
		}
	}

	/**
	 * Rus: Эмиссии окиси азота на единицу сгоревшего углерода
	 * @return the k16
	 */
	public double getK16() {
		return k16;
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.hotbedgas.AbstractHgSource#calc()
	 */
	@Override
	protected void calc() {
		// Half the quantity is taken as carbon, then 44/12 converts carbon mass to CO2 and /1000
		// scales the unit.
		co2 = Utilities.round(getQuantity()*0.5*getK13()*44/12/1000, 4);
		// Methane uses the k14 share of the carbon with 16/12 for the mass of CH4.
		ch4 = Utilities.round(getQuantity()*0.5*getK13()*getK14()*16/12/1000, 4);
		// N2O applies k16 to 1% of the carbon, then 44/28 converts nitrogen to N2O.
		n2o = Utilities.round(getQuantity()*0.5*getK13()*0.01*getK16()*44/28/1000, 4);
		// CO2 enters the sum unweighted, while CH4 and N2O are weighted by their global warming
		// potential.
		sum = Utilities.round(co2 + ch4*Gas.CH4.getGwp() + n2o*Gas.N2O.getGwp(), 4);
	}

	
	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		// k13 is skipped when zero, but k14 and k16 are always written because the setters keep
		// them positive.
		if (getK13() > 0) {
			xml.append("<").append(K13).append(">").append(getK13()).append("</").append(K13).append(">");
		}
		xml.append("<").append(K14).append(">").append(getK14()).append("</").append(K14).append(">");
		xml.append("<").append(K16).append(">").append(getK16()).append("</").append(K16).append(">");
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
	public boolean startElement(String name, Attributes attributes)	throws SAXException {
		if (name.equals(K13)) {
			return true;
		}
		if (name.equals(K14)) {
			return true;
		}
		if (name.equals(K16)) {
			return true;
		}
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value)	throws SAXException {
		if (name.equals(K13)) {
			// Values read from XML pass through the setters, so they are clamped the same way as
			// user input.
			setK13(Utilities.parseInt(value.toString()));
			return;
		}
		if (name.equals(K14)) {
			setK14(Utilities.parseDouble(value.toString()));
			return;
		}
		if (name.equals(K16)) {
			setK16(Utilities.parseDouble(value.toString()));
			return;
		}
		super.endElement(name, value);
	}
}
