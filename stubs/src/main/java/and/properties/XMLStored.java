// Stand-in for the and library's XMLStored: an object that XMLProperties keeps as an XML element.
package and.properties;

import org.w3c.dom.Element;

public interface XMLStored {

	/**
	 * Reads the object back from the element that {@link #store(Element)} was given.
	 */
	void load(Element parent);

	/**
	 * Writes the object into the given (empty) element.
	 */
	void store(Element parent);
}
