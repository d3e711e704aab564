/*
 * Subclass of NormSPData that passes its constructor arguments straight through and overrides only
 * the tag and title.
 */
package weldalin.ecosafe.air.inventory;

import java.util.List;

public class NormVsvData extends NormSPData {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "NormVsvData";
	public static final String TITLE = "Нормативы ВСВ выбросов";

	public NormVsvData(String nuCode, List<NormSP> normSPList) {
		super(nuCode, normSPList);
	}

	public NormVsvData(String nuCode) {
		super(nuCode);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

}
