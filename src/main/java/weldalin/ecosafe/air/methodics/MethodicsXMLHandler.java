/*
 * SAX handler for methodics import documents. It checks that the root element is methodics-air,
 * then passes every later element to a child parser created by the DAO. Depending on the
 * constructor used, that parser fills either one methodics object or a list.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.exchange.ImportException;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MethodicsXMLHandler extends XMLReaderHandler {
	private IMethodics methodics;
	private List<IMethodics> list;
	private IMethodicsDAO dao;

	public MethodicsXMLHandler(IMethodicsDAO dao, List<IMethodics> list) throws ImportException {
		this.list = list;
		this.dao = dao;
	}

	public MethodicsXMLHandler(IMethodicsDAO dao, IMethodics methodics) throws ImportException {
		this.methodics = methodics;
		this.dao = dao;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String name = qName;

		// Falls back to localName when the parser leaves qName empty.
		if ("".equals(name)) 
			name = localName;

		if (rootName == null) {
			rootName = name;

			if (rootName.equals("methodics-air"))
				return;
			else 
				throw new SAXException("Неизвестный формат - " + rootName);
		} else {
			// The child parser is created on the first element after the root and kept in the
			// inherited handler field for the elements that follow.
			if (handler == null) {
				if (list == null) {
					handler = dao.createParser(this, methodics);
				} else {
					handler = dao.createParser(this, list);
				}
			}

			if (handler != null) {
				isParse = handler.startElement(name, attributes);
			} else {
				throw new SAXException("Invalid data");
			}
		}
	}

	/**
	 * @return the controller
	 * */
	public IMethodicsDAO getMethodicsController() {
		return dao;
	}	
}
