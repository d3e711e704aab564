/*
 * Immutable holder of a region code together with a map zoom level and a centre latitude and
 * longitude, all fixed by the constructor and returned as given.
 */
package weldalin.shell.map;

/**
 * Центр и масштаб карты, сохраненные для региона.
 */
public class RegionCoord {

	private final String region;

	private final int zoom;

	private final double latitude;

	private final double longitude;

	public RegionCoord(String region, int zoom, double latitude, double longitude) {
		this.region = region;
		this.zoom = zoom;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getRegion() {
		return region;
	}

	public int getZoom() {
		return zoom;
	}

	public double getLat() {
		return latitude;
	}

	public double getLon() {
		return longitude;
	}
}
