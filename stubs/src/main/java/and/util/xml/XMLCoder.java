// Stand-in for the and library's XMLCoder: fields as XML attributes, XML escapes, Base64.
package and.util.xml;

import and.util.Utilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.xml.sax.Attributes;

/**
 * Writes fields as XML attributes (name="value" ), escapes text for XML, reads numeric attributes
 * back, and codes bytes in Base64.
 */
public final class XMLCoder {

	private XMLCoder() {
	}

	/** The text with the XML special characters (and line breaks, tabs) written as references. */
	public static String replaceSpecChar(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default:
				// characters that XML 1.0 does not allow are dropped
				if (c >= 0x20 || c == 0x9) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** A name usable as an XML element name: other characters become '_'. */
	public static String replaceIllegalCharacter(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean ok = i == 0 ? isNameStart(c) : isNameStart(c) || c == '-' || c == '.' || Character.isDigit(c);
			sb.append(ok ? c : '_');
		}
		return sb.toString();
	}

	private static boolean isNameStart(char c) {
		return c == '_' || Character.isLetter(c);
	}

	/** name="value" followed by a space; "" for a null value, so the attribute is left out. */
	public static String field2Xml(String name, String value) {
		if (value == null) {
			return "";
		}
		return name + "=\"" + replaceSpecChar(value) + "\" ";
	}

	public static String field2Xml(String name, Object value) {
		return field2Xml(name, value == null ? null : value.toString());
	}

	public static String field2Xml(String name, int value) {
		return field2Xml(name, String.valueOf(value));
	}

	public static String field2Xml(String name, long value) {
		return field2Xml(name, String.valueOf(value));
	}

	public static String field2Xml(String name, double value) {
		return field2Xml(name, String.valueOf(value));
	}

	public static String field2Xml(String name, float value) {
		return field2Xml(name, String.valueOf(value));
	}

	public static String field2Xml(String name, boolean value) {
		return field2Xml(name, String.valueOf(value));
	}

	/** The attribute as a number; 0 when it is missing or not a number. */
	public static double getAttrDoubleValue(Attributes attributes, String name) {
		return Utilities.parseDouble(attributes.getValue(name));
	}

	/** The attribute as a whole number; 0 when it is missing or not a number. */
	public static int getAttrIntValue(Attributes attributes, String name) {
		return Utilities.parseInt(attributes.getValue(name));
	}

	public static byte[] base64Encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static String base64Encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The bytes coded in Base64 text; line breaks and blanks in it are skipped. */
	public static byte[] base64Decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
