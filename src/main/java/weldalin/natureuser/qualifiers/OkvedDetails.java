package weldalin.natureuser.qualifiers;

import weldalin.common.qualifiers.Okved;

/**
 * класс Okved
 * 
 * 
 */
public class OkvedDetails extends Okved {

	/**
	 * Plain holder of an OKVED part (PRAZDEL), code and name.
	 */
	private static final long serialVersionUID = 1L;
	private String part;
	private String code;
	private String name;

	/**
	 * Values are kept exactly as given; nulls are accepted and handed back unchanged by the
	 * getters.
	 */
	public OkvedDetails(String part, String code, String name) 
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
