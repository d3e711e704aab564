/*
 * Presents UTM coordinates in a local frame whose origin is point0 and whose axes are turned by
 * angle (radians, fed to sin/cos) from UTM easting/northing. Local coordinates coming in are
 * turned into global UTM by toGlobalX/toGlobalY before the parent's conversions run. Global
 * results going out are shifted and rotated back by toLocal. sina and cosa are computed once in
 * each constructor and must stay consistent with angle.
 */
package weldalin.map.proj;

import and.util.Utilities;

import com.bbn.openmap.proj.Ellipsoid;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.geom.Point2D;

public class LocalProjection extends UTMProjection {
	private static final long serialVersionUID = 1L;
	
	private double longitude;
	private double latitude;
	private UTMPoint point0;
	private double angle;
	private double sina, cosa;
	
	public LocalProjection(LatLonPoint center, float s, int w, int h, 
			int zoneNumber, boolean isnorthern, Ellipsoid ellps) {
		super(center, s, w, h, zoneNumber, isnorthern, ellps);

		// With this constructor the origin is UTM (0,0) of the given zone and hemisphere, and its
		// lat/lon is derived from that point; angle is zero, so the frame is a pure translation.
		point0 = new UTMPoint(0.0, 0.0, zoneNumber, (isnorthern?'N':'S'));
		LatLonPoint llp = UTMPoint.UTMtoLL(point0, ellps, new LatLonPoint.Double());
		longitude = llp.getLongitude();
		latitude = llp.getLatitude();
		angle = 0;
		sina = Math.sin(angle);
		cosa = Math.cos(angle);
	}
	
	public LocalProjection(LatLonPoint center, float s, int w, int h, 
			double lat, double lon, double angle) {
		super(center, s, w, h, UTMProjection.getZoneNumber(lon), true, Ellipsoid.WGS_84);
		longitude = lon;
		latitude = lat;
		
		// Here the origin is the given lat/lon projected into the zone chosen from lon; the
		// hemisphere is always northern and the ellipsoid WGS 84.
		point0 = UTMPoint.LLtoUTM(new LatLonPoint.Double(latitude, longitude), ellps, new UTMPoint(), zoneNumber, isNorthern());

		this.angle = angle;
		sina = Math.sin(angle);
		cosa = Math.cos(angle);
	}
	
	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
	public double getAngle() {
		return angle;
	}

	public Point2D forwardUTM(double x, double y) {
		return super.forwardUTM(toGlobalX(x, y), toGlobalY(x, y));
	}
	
	/**
	 * Unlike the parent, the global easting/northing computed from the screen point is moved into
	 * the local frame before it is returned.
	 */
	public Point2D inverseUTM(double x, double y) {
		double northing;
		double easting;
		northing = xycenter.getY() + (hy - y) / ppu;
		easting = xycenter.getX() + (x - wx) / ppu;
		return toLocal(easting, northing);
	}
	
	public Point2D.Double radtoUTM(double radlat, double radlon) {
		Point2D.Double result = super.radtoUTM(radlat, radlon);
		result.setLocation(toLocal(result.x, result.y));
		return result;
	}

	public Point2D.Double UTMtoRad(double northing, double easting) {
		return super.UTMtoRad(toGlobalY(easting, northing), toGlobalX(easting, northing));
	}

	public UTMPoint LLtoUTM(LatLonPoint llp) {
		UTMPoint result = UTMPoint.LLtoUTM(llp, ellps, new UTMPoint(), zoneNumber, isNorthern());
		//forward projection
		Point2D p = toLocal(result.easting, result.northing);
		result.easting = p.getX();
		result.northing = p.getY();
		return result;
	}

	//inverse projection
	public LatLonPoint UTMtoLL(double northing, double easting) {
		// Global northing goes into a temporary first because both toGlobal calls still need the
		// original local easting.
		double globalNorthing = toGlobalY(easting, northing);
		easting = toGlobalX(easting, northing);
		northing = globalNorthing;
		return UTMPoint.UTMtoLL(ellps, northing, easting,
				zoneNumber, isNorthern(), new LatLonPoint.Double());
	}
	
	private double toGlobalX(double x, double y) {
		return point0.easting + cosa*x - sina*y;
	}

	private double toGlobalY(double x, double y) {
		return point0.northing + sina*x + cosa*y;
	}

	private Point2D toLocal(double x, double y) {
		if(angle != 0) {
			return Utilities.rotatePoint(0d, 0d, x - point0.easting, y - point0.northing, -angle);
		}
		return new Point2D.Double(x - point0.easting, y - point0.northing);
	}
	
}
