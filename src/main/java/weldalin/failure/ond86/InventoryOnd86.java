package weldalin.failure.ond86;

import weldalin.common.NatureUser;
import weldalin.ecosafe.air.inventory.InventoryDetails;

/**
 * Inventory details that also carry the id of the failure they belong to.
 */
public class InventoryOnd86 extends InventoryDetails  {
	private static final long serialVersionUID = 1L;
	/** Идентификатор отказа */
	private int id;

	public InventoryOnd86() {
	}

	/**
	 * mapId is stored as the failure id.
	 */
	public InventoryOnd86(int year, int period, NatureUser nu, String region, int mapId) {
		super(year, period, nu, region);
		id = mapId;
	}

	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param mapId The id to set.
	 */
	public void setId(int mapId) {
		this.id = mapId;
	}

}
