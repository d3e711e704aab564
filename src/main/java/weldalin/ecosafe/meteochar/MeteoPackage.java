/*
 * Wraps one Meteo object as an exchange package. The constructor stores the data and keeps its
 * validation result as the error report. XML output comes from Meteo.toXML, and region handling
 * reads and writes the region field of that Meteo.
 */
package weldalin.ecosafe.meteochar;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

/**
 * 
 * Метеохарактеристики предприятия
 *
 */
public class MeteoPackage extends ChildPackage<Meteo> {
	private static final long serialVersionUID = 1L;

	/** Название пакета */
	public static final String CAPTION = "Метеохарактеристики";
	
	public static final String KIND = "Meteo";

	private Meteo data;
	
	private String caption;
	
	public MeteoPackage(Meteo data) {
		this.data = data;
		// Validation runs once, here, so later changes to data are not rechecked; a null data
		// throws at this line.
		this.errorReport = data.validate();
		this.caption = CAPTION;
	}

	@Override
	public void setImportKind(ImportKind importKind){
		// UPDATE is replaced by REPLACE before reaching the superclass, so this package is never
		// imported as an update.
		if( importKind == ImportKind.UPDATE)
			importKind = ImportKind.REPLACE;
		super.setImportKind( importKind );
	}
	
	@Override
	public Meteo get() {
		return data;
	}
	
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		this.data.toXML( xml );
		return xml.toString();
	}
	
	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

    public String getKind(){
        return KIND;
    }

	public boolean canDisabled(){
	    return true;
	}
	
	public String getNuCode() {
		return this.data.getNuCode();
	}

	public String[] getRegionCodes() {
		// A null or empty region gives null, not an empty array.
		if(get().getRegion()!=null && get().getRegion().length()>0){
			return new String[]{get().getRegion()};
		}else{
			return null;
		}
	}
	
	public void changeRegion(String oldCode, String newCode){
		// oldCode must be non-null because equals is called on it; the region changes only on an
		// exact match.
		if(oldCode.equals(get().getRegion())){
			get().setRegion(newCode);
		}		
	}
}
