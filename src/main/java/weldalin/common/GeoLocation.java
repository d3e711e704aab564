/*
 * Stores a geographic point both as decimal degrees and as degree/minute/second parts, and keeps
 * the two forms consistent. Each setter writes one form and then recomputes the other for the same
 * axis. Latitude and longitude are converted independently. The integer-seconds constructor builds
 * the point from parts, while the other constructors derive the parts from decimal values.
 */
package weldalin.common;

/**
 * Географические координаты.
 *
 */
public class GeoLocation {
	/** Широта (-90.0 - +90.0) */
	private double latitude;
	/** Долгота(-180.0 - +180.0) */
	private double longitude;
	/**
	 * Degree/minute/second form of latitude; it is rewritten whenever latitude is set and feeds
	 * latitude whenever one of its parts is set.
	 */
	private int latDegree;
	private int latMinute;
	private double latSecond;

	private int lonDegree;
	private int lonMinute;
	private double lonSecond;

	public GeoLocation() {
		latitude = 0.0d;
		longitude = 0.0d;
		longitudeFloat2Grad();
		latitudeFloat2Grad();
	}

	public GeoLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		longitudeFloat2Grad();
		latitudeFloat2Grad();
	}

	public GeoLocation(int latDegree, int latMinute, int latSecond,
			int lonDegree, int lonMinute, int lonSecond) {
		this.latDegree = latDegree;
		this.latMinute = latMinute;
		this.latSecond = latSecond;
		this.lonDegree = lonDegree;
		this.lonMinute = lonMinute;
		this.lonSecond = lonSecond;
		longitudeGrad2Float();
		latitudeGrad2Float();
	}

	/**
	 * Splits decimal degrees by truncation. For example, 37.5125 gives 37°, then 0.5125·60 = 30.75
	 * gives 30′, then 0.75·60 = 45.0″. Because the cast truncates toward zero, -37.5125 yields
	 * -37, -30 and -45.0, so every part carries the sign.
	 */
	private void longitudeFloat2Grad() {
		lonDegree = (int) longitude;
		lonMinute = (int) ((longitude - lonDegree) * 60);
		lonSecond = ((longitude - lonDegree) * 60 - lonMinute) * 60;
	}

	private void latitudeFloat2Grad() {
		latDegree = (int) latitude;
		latMinute = (int) ((latitude - latDegree) * 60);
		latSecond = ((latitude - latDegree) * 60 - latMinute) * 60;
	}

	/**
	 * Sums the parts, e.g. 37 + (30 + 45/60)/60 = 37.5125. The parts must share one sign: -37°,
	 * 30′, 0″ gives -36.5, not -37.5.
	 */
	private void latitudeGrad2Float() {
		latitude = (latDegree + (latMinute + latSecond / 60) / 60);
	}

	private void longitudeGrad2Float() {
		longitude = (lonDegree + (lonMinute + lonSecond / 60) / 60);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLatDegree() {
		return latDegree;
	}

	public int getLatMinute() {
		return latMinute;
	}

	/**
	 * Drops the fractional seconds; getLatSecondF returns the exact value.
	 */
	public int getLatSecond() {
		return (int) latSecond;
	}

	public double getLatSecondF() {
		return latSecond;
	}

	public int getLonDegree() {
		return lonDegree;
	}

	public int getLonMinute() {
		return lonMinute;
	}

	public int getLonSecond() {
		return (int) lonSecond;
	}

	public double getLonSecondF() {
		return lonSecond;
	}

	public void setLatitude(double value) {
		latitude = value;
		latitudeFloat2Grad();
	}

	public void setLongitude(double value) {
		longitude = value;
		longitudeFloat2Grad();
	}

	public void setLatDegree(int value) {
		latDegree = value;
		latitudeGrad2Float();
	}

	public void setLatMinute(int value) {
		latMinute = value;
		latitudeGrad2Float();
	}

	public void setLatSecond(int value) {
		latSecond = value;
		latitudeGrad2Float();
	}

	/**
	 * The float overload allows fractional seconds, which the int overload and the constructor
	 * cannot set.
	 */
	public void setLatSecond(float value) {
		latSecond = value;
		latitudeGrad2Float();
	}

	public void setLonDegree(int value) {
		lonDegree = value;
		longitudeGrad2Float();
	}

	public void setLonMinute(int value) {
		lonMinute = value;
		longitudeGrad2Float();
	}

	public void setLonSecond(int value) {
		lonSecond = value;
		longitudeGrad2Float();
	}

	public void setLonSecond(float value) {
		lonSecond = value;
		longitudeGrad2Float();
	}

	@Override
	public String toString() {
		return new StringBuilder("Location [широта=").append(this.latitude)
				.append(", долгота=").append(this.longitude).append("]").toString();
	}
}
