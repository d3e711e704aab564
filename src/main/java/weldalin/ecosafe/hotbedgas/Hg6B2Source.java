/*
 * Computes methane for one industrial wastewater kind from the inherited quantity and the kind's
 * amount and COD, then weights it by the methane GWP into sum. The WasteWater kind is written
 * through its own toXml and rebuilt from the attributes of a WasteWater element when read, after
 * which calc runs.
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
public class Hg6B2Source extends AbstractHgSource  {

	private static final long serialVersionUID = 1L;
	/** Rus: Заголовок */
	public static final String CAPTION = "B. 2. Очистка промышленных сточных вод";

	/**
	 * Вид сточных вод
	 */
	private WasteWater wasteWater;
	
	/**
	 * Выброс метана
	 */
	private double ch4;
	
	public Hg6B2Source(WasteWater ww) {
		wasteWater = ww;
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
	 * Наименование
	 */
	@Override
	public String getTitle() {
		return wasteWater!=null? wasteWater.getName(): null;
	}

	/**
	 * Код
	 */
	@Override
	public int getCode() {
		// The code is -1 while no wastewater kind is set.
		return wasteWater==null? -1: wasteWater.getCode();
	}

	public WasteWater getWasteWater() {
		return wasteWater;
	}
	
	public void setWasteWater(WasteWater w) {
		// Replacing the kind does not mark the source dirty or recalculate, so ch4 and sum keep
		// their old values until calc runs.
		wasteWater = w;
	}
	

	@Override
	protected void calc() {
		// Without a wastewater kind, ch4 and sum keep their previous values.
		if (wasteWater != null) {
			// For example, quantity 10, amount 2 and COD 100 give 10*2*100*0.25*0.9/1000 = 0.45.
			ch4 = Utilities.round(getQuantity()*wasteWater.getAmount()*wasteWater.getCOD()*0.25*0.9/1000.0, 4);
			sum = Utilities.round(ch4*Gas.CH4.getGwp(), 4);
		}
	}
	

	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		if (getWasteWater() != null) {
			getWasteWater().toXml(xml);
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
	public boolean startElement(String name, Attributes attributes)	throws SAXException {
		if (name.equals("WasteWater")) {
			// The kind is built entirely from this element's attributes, and calc runs right away
			// so the results reflect it.
			wasteWater = WasteWater.fromXml(attributes);
			calc();
			return true;
		}
		return super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		super.endElement(name, value);
	}
}
