/*
 * File importer that also builds nature-user objects and exposes source and target region codes
 * plus its region controller.
 */
package weldalin.ecosafe.imports;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.exchange.FileImporter;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.ObjectFactory;

public interface ImportFromEGRController extends FileImporter, ObjectFactory<BaseNatureUser> {

	String getRegionCode();

	void setRegionCode(String regionCode);

	RegionController getRegionController() throws WeldalinException;

	void setTargetRegionCode(String targetRegionCode);
}
