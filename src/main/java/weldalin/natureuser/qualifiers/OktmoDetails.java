/*
 * Holds an OKTMO code and name and works out its parent from a truncated code, which
 * RegionsList.truncCode computes once; unlike OkatoDetails, it does not override equals.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.RegionsList;
import weldalin.common.qualifiers.Oktmo;

/**
 * класс Oktmo
 * 
 * 
 */
public class OktmoDetails extends Oktmo 
{

	private static final long serialVersionUID = 3527493500089812799L;
	private String code;
	private String name;
	private String tcode;
	
	public OktmoDetails(String code, String name) 
	{
		this.code = code;
		this.tcode = RegionsList.truncCode(code);
		this.name = name;
	} 	

	@Override
	public String getCode() {
		return this.code;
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
	
	public String getParentCode(String code) {
		
		switch (code.length()) {
		case 5:
			return code.substring(0,2);
		case 8:
			return code.substring(0,5);
		case 11:
			// When characters 6–8 are "000" the parent is the first five characters, so
			// "45263000123" gives "45263", while "45263456123" gives "45263456".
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
	
}
