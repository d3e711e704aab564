/*
 * Abstract serializable base for workshop records. Subclasses supply the number, name and short
 * name, and toString joins number and name with one space through those getters.
 */
package weldalin.common.qualifiers;

import java.io.Serializable;

public abstract class Workshop implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public abstract String getShortName();
	public abstract void setShortName(String shortName);
	
	public abstract String getNumber();
	
	public abstract String getName();
	public abstract void setName(String name);
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getNumber())).append(' ').append(getName()).toString();
	}	
}
