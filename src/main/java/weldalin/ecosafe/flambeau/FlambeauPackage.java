/*
 * Wraps a single Flambeau7Payment as an exchange package. It is checked once when built: the
 * result goes into errorReport and the caption comes from the payment's toString. Imports of kind
 * UPDATE are handled as REPLACE. The payment's region code is offered for remapping.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

public class FlambeauPackage extends ChildPackage<Flambeau7Payment> {
	public static final String KIND = "FlambeauPayment";
	public static final String CAPTION = "Расчет платы за сжигание ПНГ";
	private static final long serialVersionUID = 1L;
	
	private Flambeau7Payment data;
	private String caption;

	public FlambeauPackage(String id, Flambeau7Payment data) {
		super(id);
		this.data = data;
		// data must be non-null, since validation and the caption both call into it here.
		errorReport = data.validate();
		caption = data.toString();
	}

	@Override
	public void setImportKind(ImportKind importKind) {
		// Any UPDATE request is turned into REPLACE before the parent class stores it.
		if(importKind == ImportKind.UPDATE)
			importKind = ImportKind.REPLACE;
		super.setImportKind(importKind);
	}
	
	@Override
	public Flambeau7Payment get() {
		return data;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		data.toXML(xml);
		return xml.toString();
	}
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getKind() {
		return KIND;
	}

	public boolean canDisabled() {
		return true;
	}

	@Override
	public String getNuCode() {
		return data.getNuCode();
	}

	public String[] getRegionCodes() {
		// Returns null, not an empty array, when no region is set or the region is empty.
		if(get().getRegion() != null && get().getRegion().length()>0)
			return new String[]{get().getRegion()};
		return null;
	}

	public void changeRegion(String oldCode, String newCode) {
		// oldCode must be non-null; the region changes only when it matches the current one.
		if(oldCode.equals(get().getRegion()))
			get().setRegion(newCode);
	}

}
