/*
 * Per-nuCode state holding whether the code is selected, whether an inventory has been loaded, and
 * whether that inventory has any sources.
 */
package weldalin.ecosafe.air.inventory;

public class NuInfo {
	private String nuCode;
	private Inventory inventory;
	private boolean select;
	private boolean inventoryExist;
	private boolean loadInventory;

	public NuInfo(String nuCode) {
		select = false;
		inventoryExist = false;
		loadInventory = false;

		this.nuCode = nuCode;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * loadInventory always follows whether the argument is null, but inventoryExist is
	 * recalculated only for a non-null inventory. Passing null therefore keeps the previous value:
	 * after an inventory with two sources, setInventory(null) leaves inventoryExist true while
	 * loadInventory becomes false.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
		loadInventory = (inventory != null);
		if (inventory != null)
			inventoryExist = (inventory.getSources().size() > 0);
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isInventoryExist() {
		return inventoryExist;
	}

	public void setInventoryExist(boolean inventoryExist) {
		this.inventoryExist = inventoryExist;
	}

	public boolean isLoadInventory() {
		return loadInventory;
	}

	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	public String toString() {
		return "NuInfo nuCode=" + nuCode + "  select=" + select + " invExtist=" + inventoryExist + "  loadInventory=" + loadInventory;
	}
}
