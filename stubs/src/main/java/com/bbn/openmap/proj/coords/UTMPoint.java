// Stand-in for OpenMap's com.bbn.openmap.proj.coords.UTMPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.proj.coords;

import com.bbn.openmap.proj.Ellipsoid;

/**
 * A point in Universal Transverse Mercator meters of one zone. The zone letter 'N' marks the
 * northern hemisphere and 'S' the southern one; other letters are latitude bands (from 'N' up
 * northern).
 */
public class UTMPoint implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private static final double K0 = 0.9996;

	public double northing;
	public double easting;
	public int zone_number;
	public char zone_letter;

	public UTMPoint() {
	}

	public UTMPoint(double northing, double easting, int zone_number, char zone_letter) {
		this.northing = northing;
		this.easting = easting;
		this.zone_number = zone_number;
		this.zone_letter = zone_letter;
	}

	public boolean isNorthern() {
		return zone_letter != 'S' && zone_letter >= 'N';
	}

	/** The point in the given zone and hemisphere, written into ret. */
	public static UTMPoint LLtoUTM(LatLonPoint llp, Ellipsoid ellip, UTMPoint ret, int zoneNumber,
			boolean isNorthern) {
		double a = ellip.radius;
		double e2 = ellip.eccsq;
		double ep2 = e2 / (1 - e2);
		double lat = llp.getRadLat();
		double lon = llp.getRadLon();
		double lon0 = Math.toRadians((zoneNumber - 1) * 6 - 180 + 3);
		double sin = Math.sin(lat);
		double cos = Math.cos(lat);
		double n = a / Math.sqrt(1 - e2 * sin * sin);
		double t = Math.tan(lat) * Math.tan(lat);
		double c = ep2 * cos * cos;
		double aa = cos * (lon - lon0);
		double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * lat
				- (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * lat)
				+ (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * lat)
				- (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * lat));
		double easting = K0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120) + 500000.0;
		double northing = K0 * (m + n * Math.tan(lat) * (aa * aa / 2
				+ (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
		if (!isNorthern) {
			northing += 10000000.0;
		}
		if (ret == null) {
			ret = new UTMPoint();
		}
		ret.northing = northing;
		ret.easting = easting;
		ret.zone_number = zoneNumber;
		ret.zone_letter = isNorthern ? 'N' : 'S';
		return ret;
	}

	/** The lat/lon point of a UTM point of the given zone and hemisphere, written into ret. */
	public static LatLonPoint UTMtoLL(Ellipsoid ellip, double northing, double easting, int zoneNumber,
			boolean isNorthern, LatLonPoint ret) {
		double a = ellip.radius;
		double e2 = ellip.eccsq;
		double ep2 = e2 / (1 - e2);
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double x = easting - 500000.0;
		double y = isNorthern ? northing : northing - 10000000.0;
		double lon0 = Math.toRadians((zoneNumber - 1) * 6 - 180 + 3);
		double m = y / K0;
		double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu);
		double sin = Math.sin(phi1);
		double cos = Math.cos(phi1);
		double n1 = a / Math.sqrt(1 - e2 * sin * sin);
		double t1 = Math.tan(phi1) * Math.tan(phi1);
		double c1 = ep2 * cos * cos;
		double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		double d = x / (n1 * K0);
		double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lon = lon0 + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		if (ret == null) {
			ret = new LatLonPoint.Double();
		}
		ret.setLatLon(Math.toDegrees(lat), Math.toDegrees(lon));
		return ret;
	}

	/** The lat/lon point of this UTM point, the hemisphere read from its zone letter. */
	public static LatLonPoint UTMtoLL(UTMPoint up, Ellipsoid ellip, LatLonPoint ret) {
		return UTMtoLL(ellip, up.northing, up.easting, up.zone_number, up.isNorthern(), ret);
	}

	public String toString() {
		return "UTMPoint[zone=" + zone_number + zone_letter + " easting=" + easting + " northing=" + northing + "]";
	}
}
