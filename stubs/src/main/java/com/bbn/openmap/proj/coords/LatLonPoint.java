// Stand-in for OpenMap's com.bbn.openmap.proj.coords.LatLonPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

/** A point on the earth: x is the longitude, y the latitude, both in degrees. */
public abstract class LatLonPoint extends Point2D implements Cloneable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** Latitude in degrees (as float, like the float-based points callers pass it to). */
	public abstract float getLatitude();

	/** Longitude in degrees. */
	public abstract float getLongitude();

	public abstract void setLatLon(double lat, double lon);

	public double getRadLat() {
		return Math.toRadians(getLatitude());
	}

	public double getRadLon() {
		return Math.toRadians(getLongitude());
	}

	public double getX() {
		return getLongitude();
	}

	public double getY() {
		return getLatitude();
	}

	public void setLocation(double x, double y) {
		setLatLon(y, x);
	}

	public void setLatitude(double lat) {
		setLatLon(lat, getLongitude());
	}

	public void setLongitude(double lon) {
		setLatLon(getLatitude(), lon);
	}

	public String toString() {
		return getClass().getName() + "[lat=" + getLatitude() + ",lon=" + getLongitude() + "]";
	}

	/** A lat/lon point held in doubles. */
	public static class Double extends LatLonPoint {
		private static final long serialVersionUID = 1L;
		protected double lat;
		protected double lon;

		public Double() {
		}

		public Double(double lat, double lon) {
			setLatLon(lat, lon);
		}

		public Double(double lat, double lon, boolean isRadian) {
			if (isRadian) {
				setLatLon(Math.toDegrees(lat), Math.toDegrees(lon));
			} else {
				setLatLon(lat, lon);
			}
		}

		public Double(Point2D pt) {
			setLatLon(pt.getY(), pt.getX());
		}

		public float getLatitude() {
			return (float) lat;
		}

		public float getLongitude() {
			return (float) lon;
		}

		public double getX() {
			return lon;
		}

		public double getY() {
			return lat;
		}

		public double getRadLat() {
			return Math.toRadians(lat);
		}

		public double getRadLon() {
			return Math.toRadians(lon);
		}

		/**
		 * Stores lat and lon as given, with no range check. OpenMap's LatLonPoint.Double clamps
		 * the latitude to ±90 and wraps the longitude into ±180.
		 */
		public void setLatLon(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}
	}

	/** A lat/lon point held in floats. */
	public static class Float extends LatLonPoint {
		private static final long serialVersionUID = 1L;
		protected float lat;
		protected float lon;

		public Float() {
		}

		public Float(float lat, float lon) {
			setLatLon(lat, lon);
		}

		public float getLatitude() {
			return lat;
		}

		public float getLongitude() {
			return lon;
		}

		public void setLatLon(double lat, double lon) {
			this.lat = (float) lat;
			this.lon = (float) lon;
		}
	}
}
