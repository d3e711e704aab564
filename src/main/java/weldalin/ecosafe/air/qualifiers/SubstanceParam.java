/*
 * Numbered substance parameter with a name, a unit, and an untyped value that can also be read as
 * a double.
 */
package weldalin.ecosafe.air.qualifiers;

public interface SubstanceParam {
	int getNumber();
	String getName();
    String getFullName();
    String getUnit();
	Object getValue();
	void setValue(Object value);
	double getDouble();
}
