/*
 * Holds the inputs of a steam curtain calculation as doubles, with -1 meaning unset, and derives
 * collector and fencing results from them through chained getters. Derived getters recompute from
 * the current fields on every call and cache nothing, so a setter changes every later result at
 * once. getro0W0 feeds getd0, getHz and getGp, and getLkol feeds getn, getDkol and Lorg, so one
 * unset input can spread through many results. toXML writes the inputs as attributes of one TAG
 * element, and fromXML reads them back.
 */
package weldalin.firesafety.steamveil;

import weldalin.ecosafe.failure.CalcHead;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class SteamVeilCalc extends CalcHead {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "steamveil";

	/**
	 * Every numeric input starts at -1, which the panel shows as an empty field; toXML writes -1
	 * as it is.
	 */
	private double pressure = -1, uVolume = -1;
	private double windSpeed = -1, airDensity = -1, temperatureAir = -1;
	private double zoneHeight = -1, zonePerimeter = -1;
	private double fencingHeight = -1, supportHeight = -1, holeDiameter = -1;
	private double kSteamOutput = -1;
	private boolean steamState;
	private double atmPressure = 101.325e+3;

	public SteamVeilCalc() {
	}

	public SteamVeilCalc(long id, String title) {
		super(id, title);
	}

	public double getP1() {
		return pressure;
	}

	public void setP1(double v) {
		pressure = v;
	}

	public double getV1() {
		return uVolume;
	}

	public void setV1(double v) {
		uVolume = v;
	}

	public double getWb() {
		return windSpeed;
	}

	public void setWb(double v) {
		windSpeed = v;
	}

	public double getrob() {
		return airDensity;
	}

	public void setrob(double v) {
		airDensity = v;
	}

	public double gettb() {
		return temperatureAir;
	}

	public void settb(double v) {
		temperatureAir = v;
	}

	public double getH() {
		return zoneHeight;
	}

	public void setH(double v) {
		zoneHeight = v;
	}

	public double getP() {
		return zonePerimeter;
	}

	public void setP(double v) {
		zonePerimeter = v;
	}

	public double geth() {
		return fencingHeight;
	}

	public void seth(double v) {
		fencingHeight = v;
	}

	public double geth0() {
		return supportHeight;
	}

	public void seth0(double v) {
		supportHeight = v;
	}

	public void setd0(double v) {
		holeDiameter = v;
	}
	
	public double getphi() {
		return kSteamOutput;
	}

	public void setphi(double v) {
		kSteamOutput = v;
	}

	public double getPb() {
		// Returns 101325 Pa unless setPb has stored another value.
		return atmPressure;
	}

	public void setPb(double v) {
		atmPressure = v;
	}

	/**
	 * X is a quarter of H: H = 4 gives X = 1.
	 */
	public double getX() {
		return 0.25*getH();
	}

	/**
	 * Lkol = P + 8X, which is P + 2H: P = 20 and H = 4 give 28.
	 */
	public double getLkol() {
		return getP()+8*getX();
	}

	/**
	 * With A = k/(k-1), B = p1/V1 and C = Pb/p1, the result is sqrt(2AB(C^(2/k) - C^((k+1)/k))).
	 * For k above 1 the bracket is positive only while Pb is below p1. It is zero when Pb equals
	 * p1, and above that Math.sqrt returns NaN. A V1 of 0 gives an infinite B.
	 */
	public double getro0W0() {
		final double A = getK()/(getK()-1);
		final double B = getP1()/getV1();
		final double C = getPb()/getP1();
		return Math.sqrt(2*A*B*(Math.pow(C,2/getK())-Math.pow(C,(getK()+1)/getK())));
	}

	public double getd0() {
	// A set diameter is returned unchanged. At -1 it is derived as (rob·wb/ro0W0)^1.5 · H^1.5 /
	// X^0.5, so it depends on getro0W0 and on H.
	if (holeDiameter==-1) return Math.pow(getrob()*getWb()/getro0W0(),1.5)*Math.pow(getH(),1.5)/Math.pow(getX(),0.5);
	else return holeDiameter;
	}

	public double getHz() {
		// Uses getd0, so with no diameter stored it works from the derived one; the exponents
		// 0.333 and 0.667 sum to 1.
		return Math.pow(getX(),0.333)*Math.pow(getd0(),0.667)*(getrob()*getWb()/getro0W0());
	}

	/**
	 * l = h/2: h = 2 gives 1. h = 0 gives 0, and getn then divides by zero and returns Infinity,
	 * not an exception.
	 */
	public double getl() {
		return geth()/2;
	}

	public double getn() {
		// n = Lkol/l + 1 stays a double and is not rounded: Lkol 28 and l 1 give 29.
		return getLkol()/getl()+1;
	}

	public double getDkol() {
		return 1.83*getd0()*Math.sqrt(getn());
	}

	public double getGp() {
		// Gp = 0.785·phi·d0²·n·ro0W0, so it carries every input of getd0, getn and getro0W0.
		return 0.785*getphi()*getd0()*getd0()*getn()*getro0W0();
	}

	public double gethogr() {
		// hogr = h + h0: h = 2 and h0 = 0.5 give 2.5.
		return geth()+geth0();
	}

	public double getX1() {
		return 0.25*geth();
	}

	public double Lorg() {
		// Lorg = Lkol + X1, with X1 = h/4: Lkol 28 and h 2 give 28.5.
		return getLkol()+getX1();
	}

	public double getK() {
		// Returns 1.135 when steamState is true and 1.30 otherwise; getro0W0 uses this value as k
		// in all its exponents.
		if (steamState) return 1.135; else return 1.30;
	}

	/** The inputs as attributes of one element TAG, read back by fromXML. */
	@Override
	public String toXML() {
		// Writes the raw fields, so holeDiameter is saved as -1 when unset and a derived getd0 is
		// not stored. Pb is not written at all.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<').append(TAG).append(' ');
		xml.append(XMLCoder.field2Xml("title", getTitle()));
		xml.append(XMLCoder.field2Xml("p1", pressure)).append(XMLCoder.field2Xml("v1", uVolume));
		xml.append(XMLCoder.field2Xml("wb", windSpeed)).append(XMLCoder.field2Xml("rob", airDensity));
		xml.append(XMLCoder.field2Xml("tb", temperatureAir)).append(XMLCoder.field2Xml("H", zoneHeight));
		xml.append(XMLCoder.field2Xml("P", zonePerimeter)).append(XMLCoder.field2Xml("h", fencingHeight));
		xml.append(XMLCoder.field2Xml("h0", supportHeight)).append(XMLCoder.field2Xml("d0", holeDiameter));
		xml.append(XMLCoder.field2Xml("phi", kSteamOutput)).append(XMLCoder.field2Xml("steam", steamState));
		return xml.append("></").append(TAG).append('>').toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		// Takes the XML title only when the calculation has none, so a title given through the
		// constructor is kept.
		if (getTitle() == null)
			setTitle(attr.getValue("title"));
		// Each numeric attribute that is absent leaves the current value, -1 or earlier, in place.
		pressure = value(attr, "p1", pressure);
		uVolume = value(attr, "v1", uVolume);
		windSpeed = value(attr, "wb", windSpeed);
		airDensity = value(attr, "rob", airDensity);
		temperatureAir = value(attr, "tb", temperatureAir);
		zoneHeight = value(attr, "H", zoneHeight);
		zonePerimeter = value(attr, "P", zonePerimeter);
		fencingHeight = value(attr, "h", fencingHeight);
		supportHeight = value(attr, "h0", supportHeight);
		holeDiameter = value(attr, "d0", holeDiameter);
		kSteamOutput = value(attr, "phi", kSteamOutput);
		// Boolean.parseBoolean returns false for null, so a missing steam attribute resets
		// steamState to false rather than keeping it.
		steamState = Boolean.parseBoolean(attr.getValue("steam"));
	}

	/**
	 * Returns def when the attribute is absent; otherwise the text is parsed with
	 * Utilities.parseDouble.
	 */
	private static double value(Attributes attr, String name, double def) {
		String s = attr.getValue(name);
		return s != null ? Utilities.parseDouble(s) : def;
	}
}
