package weldalin.natureuser.qualifiers;

import weldalin.common.qualifiers.Ok29;

/**
 * класс Ok29
 * 
 * 
 */
public class Ok29Details extends Ok29 {

	/**
	 * Plain holder of an OK-29 section (RAZDEL), code and name.
	 */
	private static final long serialVersionUID = 1L;
	private String part;
	private String code;
	private String name;

	/**
	 * Values are kept exactly as given; nulls are accepted and handed back unchanged by the
	 * getters.
	 */
	public Ok29Details(String part, String code, String name) 
	{
		this.part = part;
		this.code = code;
		this.name = name;
	} 	

	@Override
	public String getPart() {
		return this.part;
	}

	@Override
	public String getCode() {
		return this.code;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
}
