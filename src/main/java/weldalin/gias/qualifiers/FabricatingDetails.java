/*
 * Product kind with a string code and a name, set either by the constructor or from XML element
 * attributes through fromXML.
 */
package weldalin.gias.qualifiers;

import weldalin.common.qualifiers.Fabricating;

import org.xml.sax.Attributes;

/**
 * Вид выпускаемой продукции (справочник, код и название).
 */
public class FabricatingDetails extends Fabricating {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	public FabricatingDetails() {
	}

	public FabricatingDetails(String code, String name) {
		this.code = code;
		this.name = name;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void fromXML(Attributes attrs) {
		// An attribute absent from the element sets its field to null, replacing any earlier
		// value.
		code = attrs.getValue("code");
		name = attrs.getValue("name");
	}

	@Override
	public String toString() {
		return name;
	}
}
