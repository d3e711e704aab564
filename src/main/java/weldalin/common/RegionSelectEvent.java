/*
 * Event carrying the one region that was selected; the region is stored as given, without a null
 * check.
 */
package weldalin.common;

import java.util.EventObject;

/**
 * Событие выбора одного региона.
 */
public class RegionSelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Region region;

	public RegionSelectEvent(Object source, Region region) {
		super(source);
		this.region = region;
	}

	public Region getRegion() {
		return region;
	}
}
