// Stand-in for OpenMap's com.bbn.openmap.proj.UTMProjection: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Universal Transverse Mercator view of the map: a point goes to UTM meters of one zone
 * (radtoUTM), then to pixels around the UTM point of the center (forwardUTM); the way back is
 * inverseUTM, then UTMtoRad. Subclasses may replace these four steps.
 */
public class UTMProjection extends GeoProj {

	private static final long serialVersionUID = 1L;

	protected Ellipsoid ellps;
	protected int zoneNumber;
	protected boolean isnorthern;
	/** UTM point (easting, northing) of the center. */
	protected Point2D.Double xycenter = new Point2D.Double();
	/** Half of the width and height in pixels. */
	protected double wx, hy;
	/** Pixels per UTM meter at this scale. */
	protected double ppu;

	public UTMProjection(LatLonPoint center, float s, int w, int h, int zone_number, boolean isnorthern,
			Ellipsoid ellps) {
		super("UTM");
		this.ellps = ellps == null ? Ellipsoid.WGS_84 : ellps;
		this.zoneNumber = zone_number;
		this.isnorthern = isnorthern;
		minscale = 1f;
		maxscale = 1.0e7f;
		width = Math.max(1, w);
		height = Math.max(1, h);
		scale = s > 0 ? s : 100000f;
		centerY = center.getY();
		centerX = center.getX();
		computeParameters();
	}

	protected void computeParameters() {
		wx = width / 2.0;
		hy = height / 2.0;
		ppu = getPPM() / scale;
		UTMPoint up = UTMPoint.LLtoUTM(new LatLonPoint.Double(centerY, centerX), ellps, new UTMPoint(), zoneNumber,
				isnorthern);
		xycenter = new Point2D.Double(up.easting, up.northing);
		double worldMeters = 2 * Math.PI * ellps.radius;
		int wp = (int) Math.min(Integer.MAX_VALUE, worldMeters * ppu);
		world = new Point(wp, wp);
	}

	public int getZoneNumber() {
		return zoneNumber;
	}

	public boolean isNorthern() {
		return isnorthern;
	}

	public Ellipsoid getEllps() {
		return ellps;
	}

	public Point2D forwardRad(double radLat, double radLon, Point2D ret) {
		Point2D.Double u = radtoUTM(radLat, radLon);
		Point2D p = forwardUTM(u.x, u.y);
		ret.setLocation(p.getX(), p.getY());
		return ret;
	}

	@SuppressWarnings("unchecked")
	public <T extends Point2D> T inverse(double x, double y, T ret) {
		Point2D u = inverseUTM(x, y);
		Point2D.Double rad = UTMtoRad(u.getY(), u.getX());
		if (ret == null) {
			ret = (T) new LatLonPoint.Double();
		}
		ret.setLocation(Math.toDegrees(rad.x), Math.toDegrees(rad.y));
		return ret;
	}

	/** UTM point (x = easting, y = northing) of a point given in radians. */
	public Point2D.Double radtoUTM(double radlat, double radlon) {
		UTMPoint up = UTMPoint.LLtoUTM(
				new LatLonPoint.Double(Math.toDegrees(radlat), Math.toDegrees(radlon)), ellps, new UTMPoint(),
				zoneNumber, isnorthern);
		return new Point2D.Double(up.easting, up.northing);
	}

	/** Point in radians (x = longitude, y = latitude) of a UTM point. */
	public Point2D.Double UTMtoRad(double northing, double easting) {
		LatLonPoint llp = UTMPoint.UTMtoLL(ellps, northing, easting, zoneNumber, isnorthern, new LatLonPoint.Double());
		return new Point2D.Double(llp.getRadLon(), llp.getRadLat());
	}

	/** Pixel of a UTM point. */
	public Point2D forwardUTM(double x, double y) {
		return new Point2D.Double(wx + ppu * (x - xycenter.getX()), hy - ppu * (y - xycenter.getY()));
	}

	/** UTM point (x = easting, y = northing) of a pixel. */
	public Point2D inverseUTM(double x, double y) {
		return new Point2D.Double(xycenter.getX() + (x - wx) / ppu, xycenter.getY() + (hy - y) / ppu);
	}

	public Object clone() {
		UTMProjection p = (UTMProjection) super.clone();
		p.xycenter = new Point2D.Double(xycenter.x, xycenter.y);
		return p;
	}

	public boolean equals(Object o) {
		return super.equals(o) && ((UTMProjection) o).zoneNumber == zoneNumber
				&& ((UTMProjection) o).isnorthern == isnorthern && ((UTMProjection) o).ellps == ellps;
	}

	public int hashCode() {
		return super.hashCode() ^ zoneNumber;
	}
}
