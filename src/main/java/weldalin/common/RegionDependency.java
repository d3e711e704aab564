package weldalin.common;

/**
 * Данные, привязанные к регионам: коды регионов и их замена при перекодировке.
 */
public interface RegionDependency {

	String[] getRegionCodes();

	/**
	 * Replaces oldCode with newCode wherever the data refers to it.
	 */
	void changeRegion(String oldCode, String newCode);
}
