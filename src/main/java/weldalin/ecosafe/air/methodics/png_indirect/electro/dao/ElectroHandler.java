/*
 * SAX handler for Electro files. It checks the root element name, then hands parsing to an
 * ElectroParser bound to this handler and its methodic, and forwards the root start tag to it.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro.dao;

import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.png_indirect.electro.Electro;
import weldalin.ecosafe.air.methodics.png_indirect.electro.ElectroParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ElectroHandler extends MethodicHandler {

	public ElectroHandler() {
		super();
	}

	public ElectroHandler(Electro calc) {
		super(calc);
	}

	@Override
	protected void createParser(Attributes attributes) throws SAXException {
		// Only the root "indirect_electro" is accepted, and any other root stops parsing with a
		// SAXException.
		if (rootName.equals("indirect_electro")) {
			handler = new ElectroParser(this, null, (Electro)methodic, null);
			handler.startElement(rootName, attributes);
		}
		else
			throw new SAXException("Неизвестный формат файла");
	}

}
