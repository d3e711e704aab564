/*
 * Base for one greenhouse-gas emission source: it holds a quantity and dirty/new flags, and leaves
 * `calc()` to subclasses, which write the net result into `sum`. The sign of `sum` splits it into
 * emission or absorption, and HFC, PFC and SF6 are always zero here. Every quantity change marks
 * the source dirty and recalculates at once. `toXml` writes a source element carrying the code, an
 * optional quantity and any subclass fields. Reading works through SAX callbacks, which end by
 * popping the handler when the closing source tag arrives.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.DirtyMarker;

import and.util.Utilities;
import and.util.xml.XMLCoder;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Абстрактный класс для расчета выбросов парникового газа от источника
 */
public abstract class AbstractHgSource implements DirtyMarker, HgSource, Serializable, XMLParser {

	
	private static final long serialVersionUID = 1L;
	
	public static final String CODE = "code";
	public static final String QUANTITY = "quantity";
	public static final String SOURCE = "source";
	
	private boolean dirty;
	private boolean isnew;

	/**
	 * Only subclass `calc()` writes this; a positive value is reported as emission, a negative one
	 * as absorption.
	 */
	protected double sum; // сумма

	// количество
	private double quantity;
	
	private XMLReaderHandler handler;     
	
	public double getQuantity() {
		return quantity;
	}

	
	public void setQuantity(double quantity) {
		this.quantity = quantity;
		setDirty();
		// Recalculating inside the setter keeps `sum` in step with the new quantity without a
		// separate call.
		calc();
	}

	@Override
	public double getSum() {
		return sum;
	}

	@Override
	public double getHFC() {
		return 0;
	}

	@Override
	public double getPFC() {
		return 0;
	}

	@Override
	public double getSF6() {
		return 0;
	}
	
	public void setDirty() {
		dirty = true;
	}
	
	public void resetDirty() {
		dirty = false;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setNew() {
		isnew = true;
	}
	
	public void resetNew() {
		isnew = false;
	}
	
	public boolean isNew() {
		return isnew;
	}
	
	public boolean isDeleted() {
		return false;
	}

	public void resetDeleted() {
	}

	public void setDeleted() {
	}

	protected abstract void calc();

	@Override
	public double getEmission() {
		// For example, `sum` = -2.5 gives emission 0 and absorption 2.5; `sum` = 0 gives zero for
		// both.
		return (sum > 0) ? sum : 0;
	}


	@Override
	public double getAbsorption() {
		return (sum < 0) ? -sum : 0;
	}

	/***********************************************
	 * методы для записи/чтения источника из XML
	 * 
	 ***********************************************/

	public void toXml(StringBuffer xml) {
		xml.append('<');
		xml.append(SOURCE);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml(CODE, getCode()));
		xml.append('>');
		// A zero or negative quantity is not written, so reading such a source back leaves
		// quantity at its default of 0.
		if (getQuantity() > 0) {
			xml.append("<" + QUANTITY +">" + getQuantity() +"</" + QUANTITY +">");
		}
		fieldsToXml(xml);
		xml.append("</");
		xml.append(SOURCE);
		xml.append('>');
	}
	
	/**
	 * Subclasses append their own child elements here, after quantity and before the closing
	 * source tag.
	 */
	protected void fieldsToXml(StringBuffer xml) {
		;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		return null;
	}

	@Override
	public void characters(StringBuffer ch) throws SAXException {
	}

	@Override
	public boolean startElement(String name, Attributes attributes)	throws SAXException {
		// Returns true only for the quantity element, whose text `endElement` reads; subclasses
		// check their own names first and then fall back here.
		if (name.equals(QUANTITY)) {
			return true;
		}
		return false;
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals(QUANTITY)) {
			// Parsing goes through `setQuantity`, so the dirty flag and `calc()` run just as for a
			// manual edit.
			setQuantity(Utilities.parseDouble(value.toString()));
		} else if (name.equals(SOURCE)) {
			// The closing source tag ends this source's parsing; it relies on a handler stored
			// earlier by a subclass `createParser`.
			getHandler().popHandler(name);
			setHandler(null);
		}
	}

	protected XMLReaderHandler getHandler() {
		return handler;
	}

	protected void setHandler(XMLReaderHandler handler) {
		this.handler = handler;
	}

}
