/*
 * Immutable nuCode and region pair used as a hash key for meteorological data.
 */
package weldalin.ecosafe.meteochar.dao;

/**
 * Ключ метеоданных: природопользователь и регион.
 */
public class MeteoKey {

	private final String nuCode;
	private final String region;

	public MeteoKey(String nuCode, String region) {
		this.nuCode = nuCode;
		this.region = region;
	}

	public String getNuCode() {
		return nuCode;
	}

	public String getRegion() {
		return region;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MeteoKey)) {
			return false;
		}
		MeteoKey k = (MeteoKey) obj;
		return (nuCode == null ? k.nuCode == null : nuCode.equals(k.nuCode))
				&& (region == null ? k.region == null : region.equals(k.region));
	}

	public int hashCode() {
		// Null parts hash as 0 to agree with equals, which treats two nulls as equal; a key with
		// both fields null hashes to 0*31+0 = 0.
		return (nuCode == null ? 0 : nuCode.hashCode()) * 31 + (region == null ? 0 : region.hashCode());
	}
}
