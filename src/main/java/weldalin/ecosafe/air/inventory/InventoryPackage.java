/*
 * Wraps one inventory record for data exchange as a parent package with ordered children: the
 * nature user package at index 0, then inventory and/or transport packages. setNatureUser must be
 * called first, because it replaces the child list, and getNatureUser, the owner methods and
 * caption building all read index 0. setInventory and setTransport then append their child and
 * build a display caption from the code, the user name, the year and the region. A transport
 * package sets the caption only when no inventory set it earlier. isEnabled expects at least two
 * children.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.exchange.ParentPackage;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.natureuser.NatureUserPackage;

import java.util.ArrayList;
import java.util.List;

public class InventoryPackage extends ParentPackage<Inventory> implements NatureUserPkg {

	private static final long serialVersionUID = 1L;
	private String caption;
	/**
	 * Set only by setInventory, so get() returns null while only a transport child has been added.
	 */
	private Inventory data;

	public InventoryPackage(String id) {
		super(id);
	}
	
	public void setNatureUser(NatureUser nu) {
		// A fresh list is made here, so calling this again drops every child added before it.
		children = new ArrayList<ChildPackage<?>>();
		children.add(new NatureUserPackage(getId() + "#0", nu));
	}
	
	public NatureUser getNatureUser() {
		return ((NatureUserPackage)children.get(0)).get();
	}
	
	public void setInventory(ChildPackage<?> pkg) {
		children.add(pkg);
		Inventory inv = (Inventory)pkg.get();
		data = inv;
		caption = inv.getNuCode() + " " + getNatureUser().getName() + " ";
		// Year 0 marks project data and gives "проектный год " in the caption; any other year is
		// written as the number followed by "г. ".
		if (inv.getYear() == 0)
			caption += "проектный год ";
		else
			caption += inv.getYear() + "г. ";
		caption += inv.getRegion();
	}

	public void setTransport(ChildPackage<?> pkg) {
		children.add(pkg);
		if (caption == null) {
			TransportsData td = (TransportsData)pkg.get();
			caption = td.getNuCode() + " " + getNatureUser().getName() + " ";
			if (td.getYear() == 0)
				caption += "проектный год ";
			else
				caption += td.getYear() + "г. ";
			caption += td.getRegion();
		}
	}

	@Override
	public void setImportKind(ImportKind importKind) {
		// UPDATE is turned into REPLACE, so the parent never receives UPDATE for this package.
		if (importKind == ImportKind.UPDATE)
			importKind = ImportKind.REPLACE;
		super.setImportKind(importKind);
	}

	@Override
	public Inventory get() {
		return data;
	}
	
	public String getCaption() {
		return caption;
	}

	public String getKind() {
		return "Inventory";
	}
	
	@Override
	public boolean isEnabled() {
		boolean value = super.isEnabled();
		// Enabled only if the parent is enabled and the child at index 1, or the one at index 2
		// when it exists, is enabled.
		if (value)
			value = children.get(1).isEnabled() ||
					children.size() > 2 && children.get(2).isEnabled();
		return value; 
	}

	public void addOwner(INatureUser owner) {
		((NatureUserPackage)children.get(0)).addOwner(owner);
	}
	
	public List<INatureUser> getOwners() {
		return ((NatureUserPackage)children.get(0)).getOwners();
	}

	public String[] getRegionCodes() {
		// Returns null rather than an empty array when the region is null or empty.
		if (get().getRegion() != null && get().getRegion().length() > 0)
			return new String[] { get().getRegion() };
		return null;
	}
	public void changeRegion(String oldCode, String newCode) {
		if (oldCode.equals(get().getRegion()))
			get().setRegion(newCode);
	}
}
