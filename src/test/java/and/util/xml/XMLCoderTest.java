package and.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** What field2Xml writes is read back equal through the handler and its stack of parsers. */
class XMLCoderTest {

	static class Item {
		String title;
		double amount;
		int count;
		boolean local;
		String note;
		String text;
	}

	/** Reads one item: attributes of <item>, the text of <text>; pops itself at </item>. */
	static class ItemParser extends AbstractXMLParser {
		final Item item = new Item();

		ItemParser(XMLReaderHandler handler) {
			super(handler);
		}

		@Override
		public boolean startElement(String name, Attributes a) throws SAXException {
			if (name.equals("item")) {
				item.title = a.getValue("title");
				item.amount = XMLCoder.getAttrDoubleValue(a, "amount");
				item.count = XMLCoder.getAttrIntValue(a, "count");
				item.local = Boolean.parseBoolean(a.getValue("local"));
				item.note = a.getValue("note");
				return true;
			}
			return name.equals("text");
		}

		@Override
		public void endElement(String name, StringBuffer value) throws SAXException {
			if (name.equals("text")) {
				item.text = value.toString();
			} else if (name.equals("item")) {
				popHandler(name);
			}
		}
	}

	/** The document's handler: pushes an ItemParser for each item and sees each item close. */
	static class ListHandler extends XMLReaderHandler implements XMLParser {
		final List<Item> items = new ArrayList<Item>();
		final List<String> closed = new ArrayList<String>();
		ItemParser current;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (rootName == null) {
				rootName = qName;
				handler = this;
			} else {
				isParse = handler.startElement(qName, attributes);
			}
		}

		@Override
		public boolean startElement(String name, Attributes attributes) throws SAXException {
			if (name.equals("item")) {
				current = new ItemParser(this);
				current.startElement(name, attributes);
				pushHandler(current);
				return true;
			}
			return false;
		}

		@Override
		public void endElement(String name, StringBuffer value) throws SAXException {
			if (name.equals("item")) {
				items.add(current.item);
				closed.add(name);
			}
		}
	}

	@Test
	void writtenFieldsAreReadBackEqual() throws Exception {
		String title = "Цех <№1> & \"склад\" 'A'\nвторая строка\tтаб";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
		xml.append("<item ").append(XMLCoder.field2Xml("title", title)).append(XMLCoder.field2Xml("amount", 1.0E-7))
				.append(XMLCoder.field2Xml("count", -42)).append(XMLCoder.field2Xml("local", true))
				.append(XMLCoder.field2Xml("note", (String) null)).append('>');
		xml.append("<text>").append(XMLCoder.replaceSpecChar("a < b & c")).append("</text></item>");
		xml.append("<item ").append(XMLCoder.field2Xml("amount", 2.5)).append("/></items>");

		ListHandler h = new ListHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml.toString())), h);

		assertEquals("items", h.getRootName());
		assertEquals(2, h.items.size());
		assertEquals(List.of("item", "item"), h.closed, "the parser below sees each popped element close");
		Item a = h.items.get(0);
		assertEquals(title, a.title);
		assertEquals(1.0E-7, a.amount);
		assertEquals(-42, a.count);
		assertEquals(true, a.local);
		assertNull(a.note, "a null field is left out");
		assertEquals("a < b & c", a.text);
		assertEquals(2.5, h.items.get(1).amount);
		assertEquals(0, h.items.get(1).count, "a missing number reads as 0");
	}

	@Test
	void base64AndNames() {
		byte[] data = { 0, 1, 2, (byte) 0xFF, 'z' };
		assertEquals(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1),
				new String(XMLCoder.base64Decode(XMLCoder.base64Encode(data)), java.nio.charset.StandardCharsets.ISO_8859_1));
		assertEquals("weldalin.shell.RusFrame", XMLCoder.replaceIllegalCharacter("weldalin.shell.RusFrame"));
		assertEquals("__a_b", XMLCoder.replaceIllegalCharacter("1 a/b"));
	}
}
