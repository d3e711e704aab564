/*
 * Wraps one PermissionShort as an exchange package for export and import. On construction it keeps
 * the permission's validation report and builds a display caption from the number, date and
 * region. The KIND constant ties it to PermissionPackageHeader, and the XML body comes straight
 * from the wrapped permission. Region helpers let the exchange code read or remap the single
 * region code.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

/**
 * Обертка для экспорта/импорта разрешений на выбросы в атмосферный воздух
 * 
 */
public class PermissionPackage extends ChildPackage<PermissionShort> {

    private static final long	serialVersionUID	= 1L;

    public static final String	CAPTION				= "Разрешение на выброс в атмосферный воздух";

    public static final String	KIND				= "PermissionAir";

    private PermissionShort		data;

    private String				caption;

    public PermissionPackage(final PermissionShort data) {
        this.data = data;
        // Stores the text from validate in the inherited error report, so an incomplete permission
        // carries its list of unfilled fields.
        this.errorReport = data.validate();
        this.caption = CAPTION;

        if (data.getNumber() != null) {
            caption += " №" + data.getNumber();
        }
        if (data.getDate() != null) {
            // The format renders the one date argument as day.month.year with two-digit day and
            // month, followed by г.
            caption += String.format(" от %1$td.%1$tm.%1$tY г.", data.getDate());
        }
        if (data.getRegion() != null) {
            caption += " " + data.getRegion().getName();
        }
    }

    @Override
    public void setImportKind(final ImportKind kind) {

        ImportKind importKind = kind;

        // An UPDATE import is turned into REPLACE, so the parent never receives UPDATE from this
        // package.
        if (importKind == ImportKind.UPDATE) {
            importKind = ImportKind.REPLACE;
        }

        // With program kind 2 the package is disabled for replace imports and enabled otherwise;
        // other kinds leave the enabled state untouched.
        if (TaskParams.KIND_PROG == 2) {
            this.setEnabled(importKind != ImportKind.REPLACE);
        }

        super.setImportKind(importKind);
    }

    public PermissionShort get() {
        return this.data;
    }

    public String toXML() {
        final StringBuffer xml = new StringBuffer();
        this.data.toXML(xml);
        return xml.toString();
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return this.caption;
    }

    /**
     * @param caption
     *            the caption to set
     */
    public void setCaption(final String caption) {
        this.caption = caption;
    }

    public String getKind() {
        return KIND;
    }

    public boolean canDisabled() {
        return true;
    }

    public String getNuCode() {
        return this.data.getNuCode();
    }

    public String[] getRegionCodes() {
        // Returns null rather than an empty array when there is no region or its code is empty.
        if (this.get().getRegion() != null && this.get().getRegionCode().length() > 0) {
            return new String[] { this.get().getRegionCode() };
        }
        return null;
    }

    public void changeRegion(String oldRegionCode, String newRegionCode) {
        // Remaps only when the current code matches; equals is called on oldRegionCode, so it must
        // not be null.
        if (oldRegionCode.equals(this.get().getRegionCode())) {
            this.get().setRegionCode(newRegionCode);
        }
    }

}
