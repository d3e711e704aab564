/*
 * Wraps an Inventory as an exchange child package. It validates the inventory on construction and
 * keeps the result as errorReport, and it takes the NU code and region from the wrapped inventory.
 * Its kind is fixed to "Inventory".
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

import java.util.List;

public class InvPackage extends ChildPackage<Inventory> {
	
	public static final String CAPTION = "Инвентаризация источников выбросов";
	public static final String KIND = "Inventory";
	
	private static final long serialVersionUID = 1L;
	
	private Inventory data;
	private List<ChildPackage<?>> children;
	private String caption;

	public InvPackage (String id, Inventory inv) {
		super(id);
		data = inv;		
		// validate runs only here, so later edits to the inventory do not refresh errorReport.
		errorReport = inv.validate();
		caption = CAPTION;
	}
	
	public List<ChildPackage<?>> getChildren() {
		// Only the first child is tested, and when it has no parent every child gets this package
		// as its parent.
		if ((children != null) && (children.get(0).getParent() == null)) {
			for (ChildPackage<?> pkg : children) {
				pkg.setParent(this);
			}
		}
		return children;
	}
	
	public void setImportKind(ImportKind kind) {
		// инвентаризация при обновлении заменяется целиком
		if (kind == ImportKind.UPDATE) {
			kind = ImportKind.REPLACE;
		}
		super.setImportKind(kind);
	}	
	
	@Override
	public Inventory get() {		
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
	
	public String  getKind() {
		return KIND;
	}
	
	public boolean canDisabled() {
		return true;
	}

	public String getNuCode() {
		return data.getNuCode();
	}
	
	public String[] getRegionCodes() {
		// Returns a one-element array for a non-empty region, and null rather than an empty array
		// otherwise.
		if ((get().getRegion() != null) && (get().getRegion().length() > 0))
			return new String[] {get().getRegion()};
		else
			return null;
	}

	public void changeRegion(String oldCode, String newCode) {
		// oldCode must not be null, and the region changes only when it equals the current one.
		if (oldCode.equals(get().getRegion()))
			get().setRegion(newCode);
	}
}
