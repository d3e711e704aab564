/*
 * Pairs a region code with its outline polygon in image pixels; Gallery tests clicked points
 * against the polygon and selects that region.
 */
package weldalin.shell.foto;

import java.awt.Polygon;

public class RegionCoord {
	private String region;

	private Polygon polygon;

	public RegionCoord(String region, Polygon polygon) {
		this.region = region;
		this.polygon = polygon;
	}

	public String getRegion() {
		return region;
	}

	public Polygon getPolygon() {
		return polygon;
	}

}
