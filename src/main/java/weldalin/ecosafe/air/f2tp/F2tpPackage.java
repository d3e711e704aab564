/*
 * Child exchange package of kind Form2tpAir carrying one form 2-tp (air) record. The form is held
 * in a transient field, so Java serialization does not write it, while the caption is serialized.
 * Region queries and changes act on the form's region.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

public class F2tpPackage extends ChildPackage<F2tpDetails>{
	private static final long serialVersionUID = 1L;
	
	public final static String KIND = "Form2tpAir";

	private transient F2tpDetails f2tp;
	private String caption;
	
	public static final String CAPTION = "Форма 2-тп (воздух)";
	
	public F2tpPackage(String id, F2tpDetails f2tp){
		super(id);
		this.f2tp = f2tp;
		if (TaskParams.KIND_PROG == 2){
			caption = "Форма 2-тп (воздух)";
		} else {
			caption = "Форма 2-тп (воздух)";
		}
	}

	@Override
	public F2tpDetails get() {
		return f2tp;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String caption){
		this.caption = caption;		
	}

	public String getKind() {
		return KIND;
	}
	
	public String toXML() {
		return f2tp.toXML();
	}

	@Override
	public void setImportKind(ImportKind importKind){
		// UPDATE is turned into REPLACE before being passed on, so UPDATE is never stored through
		// this setter; other kinds pass through unchanged.
		if (importKind == ImportKind.UPDATE){
			importKind = ImportKind.REPLACE;
		}		
		super.setImportKind(importKind);
	}
	
	public String getNuCode() {
		return f2tp.getNuCode();
	}

	public boolean canDisabled() {
		return true;
	}
	
	public String[] getRegionCodes() {
		if (get().getRegion() != null && get().getRegion().length() > 0){
			return new String[] {get().getRegion()};			
		} else {
			return null;
		}
	}

	public void changeRegion(String oldCode, String newCode) {
		// The region changes only when it equals oldCode; a null oldCode throws
		// NullPointerException.
		if (oldCode.equals(get().getRegion())){
			get().setRegion(newCode);
		}
	}
}
