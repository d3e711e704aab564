/*
 * Wraps one TransportsData record as an exchange package whose import always replaces existing
 * data. The constructor stores the data and runs its validation, keeping the result as the
 * package's error report. Caption, kind, organization code and region queries are answered from
 * constants or delegated to the wrapped data. toXML writes the data into a new buffer.
 */
package weldalin.ecosafe.air.transport;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

public class TransportPackage  extends ChildPackage<TransportsData> {

	public static final String CAPTION = "Выбросы от транспортных средств";
	public static final String KIND = "Transports";

	private static final long serialVersionUID = 1L;

	private TransportsData data;

	private String caption;

	public TransportPackage(String id, TransportsData data) {
		super(id);
		// Replacement is the default, and setImportKind keeps it that way by turning UPDATE into
		// REPLACE.
		importKind = ImportKind.REPLACE;
		this.data = data;
		// data must be non-null here; TransportsData.validate returns null, so the error report
		// starts as null.
		this.errorReport = data.validate();
		caption = CAPTION;
	}

	/**
	 * Режим обновления не поддерживается и заменяется полной заменой.
	 */
	@Override
	public void setImportKind(ImportKind importKind) {
		// Only UPDATE is remapped, by reassigning the parameter; every other kind reaches the
		// superclass unchanged.
		if (importKind == ImportKind.UPDATE) {
			importKind = ImportKind.REPLACE;
		}
		super.setImportKind(importKind);
	}

	@Override
	public TransportsData get() {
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

	public String getNuCode() {
		return data.getNuCode();
	}

	public String[] getRegionCodes() {
		// A null or empty region yields null rather than an empty array; otherwise the array has
		// exactly one element.
		if (get().getRegion() != null && get().getRegion().length() > 0) {
			return new String[] { get().getRegion() };
		}
		return null;
	}


	public void changeRegion(String oldCode, String newCode) {
		// Calling equals on oldCode means oldCode must not be null, while a null region simply
		// never matches.
		if (oldCode.equals(get().getRegion())) {
			get().setRegion(newCode);
		}
	}

}
