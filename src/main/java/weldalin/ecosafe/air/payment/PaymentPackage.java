/*
 * Wraps a Payment as an exchange package of kind PaymentAir. Validation runs once, in the
 * constructor, and its result is stored in errorReport. The node code and region codes are taken
 * from the wrapped payment.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

/**
 * @see weldalin.ecosafe.air.payment.Payment
 *
 */
public class PaymentPackage extends ChildPackage<Payment> {
	
	public static final String CAPTION = "Расчет платы " +  "за выброс стационарными объектами";  
	public static final String KIND= "PaymentAir";
	
	private static final long serialVersionUID = 1L;
	private Payment data;
	private String caption;

	public PaymentPackage(String id, Payment data) {
		super(id);
		this.data = data;
		// data must not be null; later edits to the payment are not revalidated here.
		errorReport = data.validate();
		this.caption = CAPTION;
	}
	
	@Override
	public void setImportKind(ImportKind importKind) {
		// An UPDATE import is always turned into REPLACE before it is stored.
		if(importKind == ImportKind.UPDATE) importKind = ImportKind.REPLACE; 
		super.setImportKind(importKind);
	}
	@Override
	public Payment get() {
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
		// Returns null rather than an empty array when the region is null or empty.
		if(get().getRegion() != null && get().getRegion().length() > 0) return new String[] {get().getRegion()};
		return null;
	}

	public void changeRegion(String oldCode, String newCode) {
		// oldCode must not be null; the region changes only when it equals oldCode.
		if(oldCode.equals(get().getRegion())) {
			get().setRegion(newCode);
		}
	}

}
