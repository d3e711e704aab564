/*
 * Event carrying the regions list whose selection changed; the list is passed by reference, so
 * listeners see its later changes too.
 */
package weldalin.common;

import java.util.EventObject;

/**
 * Событие смены выбранных регионов.
 */
public class RegionsSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final RegionsList regionsList;

	public RegionsSelectionEvent(Object source, RegionsList regionsList) {
		super(source);
		this.regionsList = regionsList;
	}

	public RegionsList getRegionsList() {
		return regionsList;
	}
}
