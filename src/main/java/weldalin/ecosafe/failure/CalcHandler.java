package weldalin.ecosafe.failure;

import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Разбор сохраненного расчета из XML: корневой элемент выбирает разборщик расчета
 * (createParser), остальные элементы передаются текущему разборщику.
 */
public abstract class CalcHandler extends XMLReaderHandler {

	protected CalcHead calc;

	/**
	 * Leaves calc null. createParser() must then create it.
	 */
	public CalcHandler() {
	}

	public CalcHandler(CalcHead calc) {
		this.calc = calc;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The base handler sees every element first.
		super.startElement(uri, localName, qName, attributes);
		String name = qName;
		// Falls back to localName when the parser gives no qualified name.
		if (name == null || "".equals(name))
			name = localName;

		// The first element is the root and picks the parser. Later elements are ignored until a
		// handler exists.
		if (rootName == null) {
			rootName = name;
			createParser(attributes);
		} else if (handler != null) {
			isParse = handler.startElement(name, attributes);
		}
	}

	/** Создает расчет (если его нет) и разборщик по корневому элементу rootName. */
	protected abstract void createParser(Attributes attributes) throws SAXException;

	public CalcHead getCalc() {
		return calc;
	}
}
