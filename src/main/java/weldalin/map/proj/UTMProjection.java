/*
 * Extends OpenMap's UTM projection with fixed zoom limits, a scale taken from projected extents,
 * UTM/pixel conversions and degree helpers. Transverse Mercator series from lat/lon radians to
 * easting/northing and back live in two private static methods. Public instance wrappers feed them
 * this projection's ellipsoid, zone and hemisphere. forwardUTM and inverseUTM map between UTM
 * metres and pixels using the parent's xycenter, ppu, wx and hy. clone gives the copy its own
 * xycenter and world objects so changing one projection does not move the other.
 */
package weldalin.map.proj;

import com.bbn.openmap.proj.Ellipsoid;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.Point;
import java.awt.geom.Point2D;

public class UTMProjection extends com.bbn.openmap.proj.UTMProjection {

	private static final long serialVersionUID = 1L;

	public UTMProjection(LatLonPoint center, float s, int w, int h, 
			int zone_number, boolean isnorthern, Ellipsoid ellps) {
		super(center, s, w, h, zone_number, isnorthern, ellps);
		// Scale is bounded to 100 at the low end and 500000 at the high end for this projection.
		minscale = 100.0f;
		maxscale = 500000.0f;
	}
	
	public String getName() {
		return this.getClass().getName();
	}
	
	// forward projection
	private static Point2D.Double radtoUTM(double radlat, double radlon, 
							Ellipsoid ellip, int zoneNumber, boolean isNorthern) {
	    double a = ellip.radius;
	    double eccSquared = ellip.eccsq;
	    // k0 is the UTM scale factor on the central meridian.
	    double k0 = 0.9996;
	
	    double LatRad = radlat;
	    double LongRad = radlon;
	    double LongOrigin;
	    double eccPrimeSquared;
	    double N, T, C, A, M;
	 
	    // Compute the central meridian for this zone
	    LongOrigin = (zoneNumber - 1)*6 - 180 + 3;  //+3 puts origin in middle of zone
		LongOrigin = ProjMath.degToRad(LongOrigin);
	    eccPrimeSquared = (eccSquared)/(1-eccSquared);
	 
	    N = a / Math.sqrt(1.0-eccSquared*Math.sin(LatRad)*Math.sin(LatRad));
	    T = Math.tan(LatRad)*Math.tan(LatRad);
	    C = eccPrimeSquared*Math.cos(LatRad)*Math.cos(LatRad);
	    A = Math.cos(LatRad)*(LongRad-LongOrigin);
	 
	    // M is the meridian arc length from the equator to the given latitude.
	    M = a*((1	- eccSquared/4		
				- 3*eccSquared*eccSquared/64
				- 5*eccSquared*eccSquared*eccSquared/256)*LatRad 
	                - (3*eccSquared/8
	                    + 3*eccSquared*eccSquared/32
	                    + 45*eccSquared*eccSquared*eccSquared/1024)*Math.sin(2*LatRad)
	                    + (15*eccSquared*eccSquared/256 + 45*eccSquared*eccSquared*eccSquared/1024)*Math.sin(4*LatRad) 
	                    - (35*eccSquared*eccSquared*eccSquared/3072)*Math.sin(6*LatRad));

	    double UTMEasting =
						 k0*N*(A+(1.0-T+C)*A*A*A/6.0				
			            + (5.0-18.0*T+T*T+72.0*C-58.0*eccPrimeSquared)*A*A*A*A*A/120.0) + 500000.0;
	 
	    double UTMNorthing = k0*(M+N*Math.tan(LatRad)
									*(A*A/2				
							                +(5.0-T+9.0*C+4.0*C*C)*A*A*A*A/24
							                
							 + (61.0-58.0*T+T*T+600.0*C-330.0*eccPrimeSquared)*A*A*A*A*A*A/720));
		// Southern northings get the 10,000,000 m false northing so they stay positive; UTMtoRad
		// removes it again.
		if(!isNorthern) {
	        UTMNorthing += 10000000;
		}
	 
	    Point2D.Double utmPoint = new Point2D.Double();
	    utmPoint.y = UTMNorthing;
	    utmPoint.x = UTMEasting;
	    return utmPoint;
	}
	
	// inverse projection
	private static Point2D.Double UTMtoRad(Ellipsoid ellip, double UTMNorthing, double UTMEasting, int zoneNumber, 
								boolean isNorthen) {
		 // Only zones below 0 or above 60 are rejected, and then null is returned instead of a
		 // point.
		 if ((zoneNumber < 0) || (zoneNumber > 60)) return null;
		
		 double k0 = 0.9996;
		 double a = ellip.radius;
		 double eccSquared = ellip.eccsq;
		 double e1 = (1-Math.sqrt(1-eccSquared))/(1+Math.sqrt(1-eccSquared));
		 double x,y;
		 double LongOrigin;
		 double eccPrimeSquared;
		 double M;
		 double mu;
		 double phi1Rad;
		 double N1,T1,C1,R1,D;
		 double lat, lon;
		
		 x = UTMEasting - 500000.0; //remove 500,000 meter offset for longitude
		 y = UTMNorthing;
		 // Removes the southern false northing added by the forward method.
		 if(!isNorthen) y -= 10000000;
		 
		 LongOrigin = (zoneNumber - 1)*6 - 180 + 3;  //+3 puts origin in middle of zone
		 LongOrigin = ProjMath.degToRad(LongOrigin);
		 eccPrimeSquared = (eccSquared)/(1-eccSquared);
		
		M = y / k0;
		mu = M/(a*(1-eccSquared/4-3*eccSquared*eccSquared/64
									-5*eccSquared*eccSquared*eccSquared/256));
		
		phi1Rad = mu + (3*e1/2-27*e1*e1*e1/32)*Math.sin(2*mu) 
		+ (21*e1*e1/16-55*e1*e1*e1*e1/32)*Math.sin(4*mu) 
					+(151*e1*e1*e1/96)*Math.sin(6*mu);
		
		N1 = a/Math.sqrt(1-eccSquared*Math.sin(phi1Rad)*Math.sin(phi1Rad));
		T1 = Math.tan(phi1Rad)*Math.tan(phi1Rad);
		C1 = eccPrimeSquared*Math.cos(phi1Rad)*Math.cos(phi1Rad);
		R1 = a*(1-eccSquared)/Math.pow((1-eccSquared*Math.sin(phi1Rad)*Math.sin(phi1Rad)), 1.5);
		D = x/(N1*k0);
		
		lat = phi1Rad - (N1*Math.tan(phi1Rad)/R1)*(D*D/2 - (5+3*T1+10*C1-4*C1*C1-9*eccPrimeSquared)*D*D*D*D/24 
								+(61+90*T1+298*C1+45*T1*T1-252*eccPrimeSquared-3*C1*C1)*D*D*D*D*D*D/720);
		lon = (D - (1+2*T1+C1)*D*D*D/6+ 
				(5-2*C1+28*T1-3*C1*C1+8*eccPrimeSquared+24*T1*T1)
					*D*D*D*D*D/120)/Math.cos(phi1Rad);
		lon = LongOrigin + lon;
		// x holds longitude and y latitude, both in radians.
		return new Point2D.Double(lon,lat);
	}

	@Override
	public float getScale(Point2D ll1, Point2D ll2, Point2D point1,
			Point2D point2) {
		// Pixel extents and map extents are both taken as absolute differences.
		double widthPX = Math.abs(point2.getX() - point1.getX());
		double heightPX = Math.abs(point2.getY() - point1.getY());
		// Both corners are projected into this zone. Each axis's scale is pixels per metre times
		// map metres per screen pixel, and the larger is returned so both extents fit. A zero
		// pixel width or height makes that ratio infinite, or NaN if the map extent is also zero.
		// ll1 and ll2 must be LatLonPoint instances.
		UTMPoint xx1 = this.LLtoUTM((LatLonPoint) ll1);
		UTMPoint xx2 = this.LLtoUTM((LatLonPoint) ll2);
		double widthMap = xx2.easting > xx1.easting ? xx2.easting - xx1.easting : xx1.easting - xx2.easting;
		double heightMap = xx2.northing > xx1.northing ? xx2.northing - xx1.northing : xx1.northing - xx2.northing;
		float widthScale = (float) (getPPM() * (widthMap / widthPX));
		float heightScale = (float) (getPPM() * (heightMap / heightPX));
	    return (Math.max(widthScale, heightScale));
	}
	
	///////////////////////////////////////////////
	// Utility methods for conversion coordinates //
	//////////////////////////////////////////////
	public Point2D.Double radtoUTM(double radlat, double radlon) {
		return radtoUTM(radlat, radlon, ellps, zoneNumber, isNorthern());
	}

	public Point2D.Double UTMtoRad(double UTMNorthing, double UTMEasting) {
		return UTMtoRad(ellps, UTMNorthing, UTMEasting, zoneNumber, isNorthern());
	}

	public UTMPoint LLtoUTM(LatLonPoint llp) {
		return UTMPoint.LLtoUTM(llp, ellps, new UTMPoint(), zoneNumber, isNorthern());
	}

	public LatLonPoint UTMtoLL(double UTMNorthing, double UTMEasting) {
		return UTMPoint.UTMtoLL(ellps, UTMNorthing, UTMEasting, zoneNumber, isNorthern(), new LatLonPoint.Double());
	}	
	
	public Point2D forwardUTM(double x, double y) {
		Point pt = new Point();
		// Pixel x grows with easting from the screen centre wx; y is flipped because screen y
		// grows downward while northing grows upward. Storing into a java.awt.Point rounds each
		// coordinate to an integer.
		pt.setLocation(wx + ppu*(x - xycenter.getX()), hy - ppu*(y - xycenter.getY()));
		return pt;
	}
	
	
	public Point2D inverseUTM(double x, double y) {
		double northing;
		double easting;
		// Inverse of forwardUTM before its rounding: the point lies (hy - y)/ppu metres north and
		// (x - wx)/ppu metres east of the centre.
		northing = xycenter.getY() + (hy - y) / ppu;
		easting = xycenter.getX() + (x - wx) / ppu;
		return new Point2D.Double(easting, northing);
	}

	public static int getZoneNumber(double lon) {
		// Example: lon 10 gives (int)(190/6) = 31, plus 1 = zone 32; lon 180 yields 61.
		return (int)((lon + 180)/6) + 1;
	}
	
	public static int getLongOrigin(int zoneNumber) {
		return (zoneNumber - 1)*6 - 180 + 3;
	}
	
	public static double toDecimal(int d, int m, int s) {
		// Example: 10, 30, 36 gives 10 + 0.5 + 0.01 = 10.51.
		return d + m/60.0 + s/3600.0;
	}
	
	public static int[] toGradus(double d) {
		int[] result = new int[3];
		result[0] = (int) d;
		// Minutes and seconds are cut from the fractional degree by truncation: 10.75 gives 10,
		// 45, 0. Negative input yields negative parts because % keeps the sign.
		result[1] = (int) ((d % 1.0) * 60);
		result[2] = ((int) ((d % 1.0) * 3600)) % 60;
		return result;
	}
	
	
	public Object clone() {
		UTMProjection proj = (UTMProjection) super.clone();
		// Copies the mutable centre point and world size so updates made to the clone do not alter
		// this projection.
		proj.xycenter = new Point2D.Double(xycenter.x, xycenter.y);
		proj.world = new Point(world);
		return proj;
	}

}
