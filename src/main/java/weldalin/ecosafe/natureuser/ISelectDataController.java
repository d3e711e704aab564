/*
 * Single callback answering whether data exists for an nuCode under given modes.
 */
package weldalin.ecosafe.natureuser;

public interface ISelectDataController {
	public boolean checkDataExist(String nuCode, String regionCode,
			int showMode, int selectMode);
}
