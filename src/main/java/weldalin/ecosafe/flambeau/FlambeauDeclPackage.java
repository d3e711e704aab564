/*
 * Wraps one flare declaration payment as a child exchange package. The payment is validated and
 * its caption is taken when the package is built; later calls read the kind, enterprise code,
 * region and XML from that payment, and can rename its region.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

public class FlambeauDeclPackage extends ChildPackage<FlambeauDeclPayment> {

    /**
     * Заголовок пакета.
     */
    public static final String CAPTION = "Декларация о плате за НВОС. Раздел 1.1, 1.2. " +
		"Расчет платы за выброс факельными установками";
    /**
     * Вид пакета.
     */
    public static final String KIND = "FlambeauDeclPayment";
    private static final long serialVersionUID = 1L;
    private FlambeauDeclPayment data;
    private String caption;

    public FlambeauDeclPackage(String id, FlambeauDeclPayment data) {
        super(id);
        this.data = data;
        // The data must not be null, because it is validated at once and the result is stored as
        // the error report.
        errorReport = data.validate();
        caption = data.toString();
    }

    @Override
    public void setImportKind(ImportKind importKind) {
        // A requested UPDATE is always turned into REPLACE, so this package is never merged into
        // existing data.
        if (importKind == ImportKind.UPDATE) {
            importKind = ImportKind.REPLACE;
        }
        super.setImportKind(importKind);
    }

	@Override
	public FlambeauDeclPayment get() {
        return data;
    }

    @Override
	public String toXML() {
        StringBuffer xml = new StringBuffer();
		data.toXML(xml);
        return xml.toString();
    }

    @Override
	public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
	public String getKind() {
        return KIND;
    }

    /**
     * Пакет может быть отключен
     */
    @Override
	public boolean canDisabled() {
        return true;
    }

    @Override
	public String getNuCode() {
        return data.getNuCode();
    }

    @Override
	public String[] getRegionCodes() {
		// Returns null instead of an empty array when the payment has no region or an empty one.
		if (get().getRegion() != null && get().getRegion().length() > 0) {
			return new String[] { get().getRegion() };
		}
		return null;
    }

    @Override
	public void changeRegion(String oldCode, String newCode) {
		// oldCode must not be null. The region changes only when it equals oldCode exactly, and
		// any other region is left as it is.
		if (oldCode.equals(get().getRegion())) {
			get().setRegion(newCode);
        }
    }
}
