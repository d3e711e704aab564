/*
 * Plain holder for a KLOKFS code and name, filled either by the two-argument constructor or by the
 * no-argument constructor and the setters.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.qualifiers.Okfs;

/**
 * класс Okfs
 * 
 * 
 */
public class OkfsDetails extends Okfs {

	private Short code;
	private String name;

	public OkfsDetails() {}
	
	public OkfsDetails(Short code, String name) 
	{
		this.code = code;
		this.name = name;
	} 	

	@Override
	public Short getCode() {
		return this.code;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setCode(Short code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
