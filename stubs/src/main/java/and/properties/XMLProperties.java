// Stand-in for the and library's XMLProperties: named settings kept in an XML file.
package and.properties;

import and.util.xml.XMLCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Named settings kept in an XML file. Each setting is an element under <properties>: strings as a
 * value attribute, numbers, booleans and characters with their class too, and XMLStored objects
 * with their class and what they store in the element.
 */
public class XMLProperties {

	private static final String ROOT = "properties";
	private static final String NAME = "name";
	private static final String CLASS = "class";
	private static final String VALUE = "value";

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private String fileName;

	public XMLProperties() {
	}

	/** The file that save writes. */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Object get(Object key) {
		return map.get(String.valueOf(key));
	}

	/** Sets a value; null removes the key. */
	public void put(Object key, Object value) {
		if (value == null) {
			map.remove(String.valueOf(key));
		} else {
			map.put(String.valueOf(key), value);
		}
	}

	public String getString(Object key, String deflt) {
		Object v = get(key);
		return v == null ? deflt : v.toString();
	}

	public int getInt(Object key, int deflt) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v != null) {
			try {
				return Integer.parseInt(v.toString().trim());
			} catch (NumberFormatException e) {
				return deflt;
			}
		}
		return deflt;
	}

	public boolean getBoolean(Object key, boolean deflt) {
		Object v = get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v != null) {
			String s = v.toString().trim();
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return false;
			}
		}
		return deflt;
	}

	public char getChar(Object key, char deflt) {
		Object v = get(key);
		if (v instanceof Character) {
			return (Character) v;
		}
		if (v != null && v.toString().length() > 0) {
			return v.toString().charAt(0);
		}
		return deflt;
	}

	// ---- reading

	/**
	 * Reads the settings of the file (they replace those of the same names) and makes it the file
	 * that save writes. A file that does not exist yet holds no settings.
	 */
	public void load(String fileName) throws IOException {
		File f = new File(fileName);
		this.fileName = fileName;
		if (!f.exists()) {
			return;
		}
		InputStream in = new java.io.FileInputStream(f);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public void load(URL url) throws IOException {
		if (url == null) {
			throw new IOException("Нет файла настроек");
		}
		InputStream in = url.openStream();
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/** Reads settings from XML text. */
	public void loadXML(String xml) throws IOException {
		load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private void load(InputStream in) throws IOException {
		Document doc;
		try {
			doc = newBuilder().parse(in);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				String key = e.hasAttribute(NAME) ? e.getAttribute(NAME) : e.getTagName();
				Object value = readValue(e);
				if (value != null) {
					map.put(key, value);
				}
			}
		}
	}

	private static Object readValue(Element e) throws IOException {
		String cls = e.hasAttribute(CLASS) ? e.getAttribute(CLASS) : null;
		String text = e.hasAttribute(VALUE) ? e.getAttribute(VALUE) : null;
		if (cls == null || cls.equals(String.class.getName())) {
			return text;
		}
		try {
			Class<?> c = Class.forName(cls);
			if (XMLStored.class.isAssignableFrom(c)) {
				XMLStored o = (XMLStored) c.getDeclaredConstructor().newInstance();
				o.load(e);
				return o;
			}
			if (text == null) {
				return null;
			}
			if (c == Character.class) {
				return text.length() > 0 ? Character.valueOf(text.charAt(0)) : null;
			}
			Method valueOf = c.getMethod("valueOf", String.class);
			return valueOf.invoke(null, text);
		} catch (ReflectiveOperationException ex) {
			// a class this program no longer has: the setting is skipped
			return null;
		}
	}

	// ---- writing

	/** The settings as XML text. */
	public String saveToXML() {
		try {
			StringWriter w = new StringWriter();
			transformer().transform(new DOMSource(toDocument()), new StreamResult(w));
			return w.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the settings to the file set by setFileName (or read last). */
	public void save() throws IOException {
		if (fileName == null) {
			throw new IOException("Не задан файл настроек");
		}
		save(fileName);
	}

	private void save(String fileName) throws IOException {
		OutputStream out = new FileOutputStream(fileName);
		try {
			transformer().transform(new DOMSource(toDocument()), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			out.close();
		}
	}

	private Document toDocument() throws IOException {
		Document doc = newBuilder().newDocument();
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			String tag = XMLCoder.replaceIllegalCharacter(key);
			Element e = doc.createElement(tag == null || tag.length() == 0 ? "property" : tag);
			if (!key.equals(e.getTagName())) {
				e.setAttribute(NAME, key);
			}
			if (value instanceof XMLStored) {
				e.setAttribute(CLASS, value.getClass().getName());
				((XMLStored) value).store(e);
			} else if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
				e.setAttribute(CLASS, value.getClass().getName());
				e.setAttribute(VALUE, value.toString());
			} else {
				e.setAttribute(VALUE, value.toString());
			}
			root.appendChild(e);
		}
		return doc;
	}

	private static DocumentBuilder newBuilder() throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return f.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Transformer transformer() throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		return t;
	}
}
