package weldalin.ecosafe.air.methodics;

import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Обработчик SAX для чтения расчета методики из XML (данные расчета в LISTMETODICSDATA).
 * По имени корневого элемента наследник создает разборщик ({@link #createParser}),
 * которому передаются все следующие элементы.
 */
public abstract class MethodicHandler extends XMLReaderHandler {

	/** Расчет, заполняемый из XML; если не задан, его создает разборщик. */
	protected AbstractMethodics methodic;

	public MethodicHandler() {
	}

	public MethodicHandler(AbstractMethodics methodic) {
		this.methodic = methodic;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String name = qName;
		// Depending on the parser's namespace settings, SAX may leave qName empty and give only
		// localName, so that is used instead.
		if (name == null || "".equals(name))
			name = localName;

		// The first element fixes the format; every later one goes to the parser that createParser
		// set up, and is not passed on if none was set.
		if (rootName == null) {
			rootName = name;
			createParser(attributes);
		} else if (handler != null) {
			isParse = handler.startElement(name, attributes);
		}
	}

	/**
	 * Создает разборщик по имени корневого элемента {@code rootName};
	 * при неизвестном формате бросает SAXException.
	 */
	protected abstract void createParser(Attributes attributes) throws SAXException;

	/** Прочитанный расчет. */
	public AbstractMethodics getMethodics() {
		// Null when the handler was built without a calculation and no parser created one.
		return methodic;
	}
}
