/*
 * Holds inputs for a pipe at a given depth and derives the launch speed that DispersalGrCalc
 * reads, dividing by the mass from getGrWeight. The launch angle, clamped to 30–60 degrees, feeds
 * the height offset, that mass and the calculator's split of the speed. Derived getters recompute
 * on each call from the current fields.
 */
package weldalin.ecosafe.failure.sto.dispersal;

import and.util.Utilities;

import java.io.Serializable;

/**
 * Pipe pressure, air pressure
 * Diameter, Air density
 * Pipe density, Pipe thickeness, Gas density
 */
public class ParamsGr implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final double CX = 0.2;
	public static final double Nu = 0.35;
	public static final int C = 340;

	/// param

	private double airDensity = 1.204;
	private double gasDensity0 = 0.72;

	/// common param
	private int pipePressure;

	// input param
	private double pipeRadius;
	private double pipeDepth;
	private double pipeDensity;
	private double pipeThickness;
	private double adiabatKf = 1.4;
	private int airPressure = 101325;
	/**
	 * The default 45 is assigned directly, not through setAngle, and already lies inside the clamp
	 * range.
	 */
	private int angle = 45;
	private double pipeLength;

	// calc param
	private double n = 1.0;
	private double cp;
	private double grDensity;

	public int getPipePressure() {
		return pipePressure;
	}

	public void setPipePressure(int pipePressure) {
		this.pipePressure = pipePressure;
	}

	public int getAirPressure() {
		return airPressure;
	}

	public void setAirPressure(int airPressure) {
		this.airPressure = airPressure;
	}

	public double getPipeRadius() {
		return pipeRadius;
	}

	public void setPipeRadius(double pipeRadius) {
		this.pipeRadius = pipeRadius;
	}

	public double getPipeDepth() {
		return pipeDepth;
	}

	public void setPipeDepth(double pipeDepth) {
		this.pipeDepth = pipeDepth;
	}

	public double getAirDensity() {
		return airDensity;
	}

	public void setAirDensity(double airDensity) {
		this.airDensity = airDensity;
	}

	public double getPipeDensity() {
		return pipeDensity;
	}

	public void setPipeDensity(double pipeDensity) {
		this.pipeDensity = pipeDensity;
	}

	public double getPipeThickness() {
		return pipeThickness;
	}

	public void setPipeThickness(double pipeThickness) {
		this.pipeThickness = pipeThickness;
	}

	public double getGasDensity0() {
		return gasDensity0;
	}

	public void setGasDensity0(double gasDensity) {
		this.gasDensity0 = gasDensity;
	}

	public double getGasDensity() {
		return gasDensity0 * getPipePressure() / getAirDensity();
	}

    public int getAngle() {
	    return angle;
    }

    public void setAngle(int angle) {
    	// Out-of-range angles are clamped rather than rejected: 20 becomes 30 and 75 becomes 60.
    	if(angle < 30){
    		angle = 30;
	    } else if(angle > 60){
    		angle = 60;
	    }
        this.angle = angle;
    }

	public double getPipeLength() {
		return pipeLength;
	}

	public void setPipeLength(double length) {
		this.pipeLength = length;
	}

	public double getN() {
		return n;
	}

	public void setN(double n) {
		this.n = n;
	}

	public double getLf() {
		return Utilities.round(pipeLength/n,3);
	}

	public int getDeltaPressure(){
		return getPipePressure() - getAirPressure();
	}

	public double getCp() {
		return cp;
	}

	public void setCp(double cp) {
		this.cp = cp;
	}

	public double getDeltaHeight(){
        // Grows as the angle narrows: a radius of 0.5 gives 1.0 at 30 degrees and about 0.707 at
        // 45.
        return pipeRadius / Math.sin(Math.toRadians(angle));
	}

	public double getGrDensity() {
		return grDensity;
	}

	public void setGrDensity(double grDensity) {
		this.grDensity = grDensity;
	}

	/**
	 * m_sg = p_s * ( H + Δh )<sup>2</sup> * tg q - π * R<sup>2</sup> - ( Δ - R )<sup>2</sup> * tg q
	 * H - h<sub>0</sub>, Δh - h<sub>1</sub>
	 */
	public double getGrWeight(){
        // Worked example: depth 1, radius 0.5, angle 45 give Δh ≈ 0.7071, h ≈ 1.7071, h0 ≈ 0.2071
        // and tan = 1. The bracket is then about 2.914 − 0.785 − 0.043 ≈ 2.086, multiplied by
        // grDensity.
        double h = getPipeDepth() + getDeltaHeight();
        double h0 = getDeltaHeight() - pipeRadius;

        double a = Math.toRadians(angle);
        double tana = Math.tan(a);

        // grDensity defaults to 0, so unless setGrDensity is called the result is 0 and getSpeed0
        // divides by zero.
        return grDensity * (h*h* tana - Math.PI * pipeRadius * pipeRadius - h0*h0* tana);
	}

	public double getGasWeight() {
		// No pipe length factor appears, so this is gas mass per unit length of pipe.
		return getGasDensity() * Math.PI * getPipeRadius() * getPipeRadius();
	}

	public double getAg() {
		// As in Params, a pressure difference of zero or less makes this NaN through Math.pow.
		return getDeltaPressure() / (getGasDensity() * (adiabatKf - 1)) * (1 - Math.pow(getDeltaPressure(), - ((adiabatKf - 1) / adiabatKf)));
	}

	public double getAdiabatKf() {
		return adiabatKf;
	}

	public void setAdiabatKf(double adiabatKf) {
		this.adiabatKf = adiabatKf;
	}

	/**
	 * V = √((2 * Nu * A<sub>g</sub> * m<sub>g</sub>) / m<sub>sg</sub>)
	 */
	public double getSpeed0(){
		// A zero mass from getGrWeight yields an infinite or NaN speed. A negative mass makes the
		// root's argument negative when the numerator is positive, giving NaN.
		return Math.sqrt((2 * Nu * getAg() * getGasWeight()) / getGrWeight());
	}
}
