/*
 * Technological process with an int code and a name, set by the constructor or from XML attributes
 * through fromXML.
 */
package weldalin.gias.qualifiers;

import weldalin.common.qualifiers.Processing;

import org.xml.sax.Attributes;

/**
 * Технологический процесс (справочник, код и название).
 */
public class ProcessingDetails extends Processing {

	private static final long serialVersionUID = 1L;

	private int code;

	private String name;

	public ProcessingDetails() {
	}

	public ProcessingDetails(int code, String name) {
		this.code = code;
		this.name = name;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void fromXML(Attributes attrs) {
		String c = attrs.getValue("code");
		// A missing or empty code attribute becomes 0; text that is not an integer, such as "1a",
		// makes parseInt throw NumberFormatException.
		code = c == null || c.length() == 0 ? 0 : Integer.parseInt(c);
		name = attrs.getValue("name");
	}

	@Override
	public String toString() {
		return name;
	}
}
