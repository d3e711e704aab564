/*
 * Subclass of NotNormData that passes all constructor arguments through and overrides only the
 * tag, so toXML names its element NotNorm2Data.
 */
package weldalin.ecosafe.air.inventory;

import java.util.List;

public class NotNorm2Data extends NotNormData {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "NotNorm2Data";

	public NotNorm2Data(String nuCode, String regionCode) {
		super(nuCode, regionCode);
	}

	public NotNorm2Data(String nuCode, String regionCode, List<NotNormPoll> pollList) {
		super(nuCode, regionCode, pollList);
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
