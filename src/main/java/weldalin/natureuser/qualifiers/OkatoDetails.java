/*
 * Holds one KLOKATO row and works out its parent from a truncated code, which
 * RegionsList.truncCode computes once in the constructor; two instances are equal when their full
 * codes are equal.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.RegionsList;
import weldalin.common.qualifiers.Okato;

/**
 * класс Okato
 * 
 * 
 */
public class OkatoDetails extends Okato {

	private static final long serialVersionUID = 3527493500089812798L;
	private String code;
	private String oktmo;
	private String name;
	private String tcode;


	public OkatoDetails(String code, String oktmo, String name) 
	{
		this.code = code;
		this.oktmo = oktmo;
		this.tcode = RegionsList.truncCode(code);
		this.name = name;
	} 	

	@Override
	public String getCode() {
		return this.code;
	}
	
	public String getOKTMO() {
		return this.oktmo;
	}	

	@Override
	public String getName() {
		return name;
	}


	@Override
	public String getParentCode() {
		String parentCode = "";
		if(tcode != null) {
			parentCode = getParentCode(this.tcode);
		}		
		return parentCode;
	}
	
	/**
	 * The code is cut by length: "45263" gives "45", an 8-character code gives its first five
	 * characters, and an 11-character code gives its first eight, or its first five when
	 * characters 6–8 are "000"; any other length gives null.
	 */
	public String getParentCode(String code) {
		
		switch (code.length()) {
		case 5:
			return code.substring(0,2);
		case 8:
			return code.substring(0,5);
		case 11:
			if("000".equals(code.substring(5,8))) {
				return code.substring(0,5);
			}
			return code.substring(0,8);
		default:
			return null;
		}
		
	}

	public String getTruncCode() {
		String truncCode = "";
		if(this.code != null) {
			truncCode = this.tcode;
		}		
		return truncCode;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof OkatoDetails) {
			OkatoDetails n = (OkatoDetails)obj;
			return this.code.equals(n.code);
		}
		
		return false;
	}
}
