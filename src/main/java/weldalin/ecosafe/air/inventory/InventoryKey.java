/*
 * Immutable map key made of year, region and nature-user code with value equality, so separately
 * built keys with the same three values find the same entry. A null region or code is allowed and
 * equals only another null in that position.
 */
package weldalin.ecosafe.air.inventory;

import java.io.Serializable;
import java.util.Objects;

/**
 * Ключ инвентаризации: год, район (территория) и код природопользователя.
 * Используется как ключ карты инвентаризаций.
 */
public class InventoryKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int year;

	private final String region;

	private final String nuCode;

	public InventoryKey(int year, String region, String nuCode) {
		this.year = year;
		this.region = region;
		this.nuCode = nuCode;
	}

	public int getYear() {
		return year;
	}

	public String getRegion() {
		return region;
	}

	public String getNuCode() {
		return nuCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InventoryKey))
			return false;
		InventoryKey other = (InventoryKey) obj;
		return year == other.year && Objects.equals(region, other.region) && Objects.equals(nuCode, other.nuCode);
	}

	@Override
	public int hashCode() {
		// Hashing the same three fields that equals compares keeps equal keys in the same hash
		// bucket.
		return Objects.hash(year, region, nuCode);
	}
}
