package weldalin.natureuser.qualifiers;

import weldalin.common.qualifiers.Okopf;

/**
 * класс Okopf
 * 
 * 
 */
public class OkopfDetails extends Okopf {

	/**
	 * Plain holder of an OKOPF code and name.
	 */
	private static final long serialVersionUID = 1L;
	private Integer code;
	private String name;

	/**
	 * The code is an Integer, so it may be null; both values are kept as given.
	 */
	public OkopfDetails(Integer code, String name) 
	{
		this.code = code;
		this.name = name;
	} 	

	@Override
	public Integer getCode() {
		return this.code;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
}
