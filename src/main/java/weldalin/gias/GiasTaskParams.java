/*
 * Extends the TaskParams constructors with an okpo value, which only the setter fills; each
 * constructor passes its arguments unchanged to the matching superclass constructor, so okpo
 * starts null in all of them.
 */
package weldalin.gias;

import weldalin.common.TaskParams;

public class GiasTaskParams extends TaskParams {
	private static final long serialVersionUID = 1L;

	private String okpo;

	public GiasTaskParams() {
	}

	public GiasTaskParams(String regionCode, int year, int period, String nuCode) {
		super(regionCode, year, period, nuCode);
	}

	public GiasTaskParams(String[] regionCodes, boolean includeEmbedded, int year, int period, String nuCode) {
		super(regionCodes, includeEmbedded, year, period, nuCode);
	}

	public GiasTaskParams(String[] regionCodes, boolean includeEmbedded, int year, int period) {
		super(regionCodes, includeEmbedded, year, period);
	}

	public String getOkpo() {
		return okpo;
	}

	public void setOkpo(String okpo) {
		this.okpo = okpo;
	}

}
