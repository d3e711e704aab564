/*
 * Holds pipe, gas and air inputs and derives the gas mass, pipe mass, an energy term and the
 * launch speed that DispersalCalc reads. Derived getters recompute on every call from the current
 * fields, so setters can run in any order before the speed is read.
 */
package weldalin.ecosafe.failure.sto.dispersal;

import and.util.Utilities;

import java.io.Serializable;

/**
 * Pipe pressure, air pressure
 * Diameter, Air density
 * Pipe density, Pipe thickeness, Gas density
 */
public class Params implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * CX is the C_x coefficient in both calculators' vt and wt; Nu scales the gas term in
	 * getSpeed0.
	 */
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
	private double pipeDensity;
	private double pipeThickness;
	private double adiabatKf = 1.256;
	private int airPressure = 101325;
	private double pipeLength;

	// calc param
	private int n = 1;
	private double cp;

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
        // Scales the base density by pipe pressure over airDensity; e.g. 0.72 × 202650 / 1.204 ≈
        // 121186. With pipe pressure unset it is 0.
        return gasDensity0 * getPipePressure() / getAirDensity();
    }

    public double getPipeLength() {
        return pipeLength;
    }

    public void setPipeLength(double length) {
        this.pipeLength = length;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public double getLf() {
        // With the default n of 1, Lf is the pipe length rounded to three places. A length of 12
        // with n = 5 gives 2.4.
        return Utilities.round(pipeLength/n,3);
    }

    public int getDeltaPressure(){
        // Integer difference: 500000 minus the default 101325 gives 398675.
        return getPipePressure() - getAirPressure();
    }

    public double getCp() {
        return cp;
    }

    public void setCp(double cp) {
        this.cp = cp;
    }

    public double getGasWeight() {
        // Mass of gas filling a cylinder of radius R and length L at the density from
        // getGasDensity.
        return getGasDensity() * Math.PI * getPipeRadius() * getPipeRadius() * getPipeLength();
    }

    public double getAg() {
        // When getDeltaPressure is zero or negative, Math.pow yields infinity or NaN, so the
        // result is NaN, and so is getSpeed0.
        return getDeltaPressure() / (getGasDensity() * (adiabatKf - 1)) * (1 - Math.pow(getDeltaPressure(), - ((adiabatKf - 1) / adiabatKf)));
    }

    public double getAdiabatKf() {
        return adiabatKf;
    }

    public void setAdiabatKf(double adiabatKf) {
        this.adiabatKf = adiabatKf;
    }

    /**
     * m<sub>s</sub> = 2 π * R * ρ<sub>s</sub> * d * L
     */
    public double getPipeWeight(){
        return 2 * Math.PI * getPipeRadius() * getPipeDensity() * getPipeThickness() * getPipeLength();
    }
    
    /**
     * V = √((2 * Nu * A<sub>g</sub> * m<sub>g</sub>) / m<sub>s</sub>)
     */
    public double getSpeed0(){
    	// Every derived getter is reread here, so radius, density, thickness, length and pressure
    	// must all be set. A zero pipe weight divides by zero and gives an infinite or NaN speed.
    	return Math.sqrt((2 * Nu * getAg() * getGasWeight()) / getPipeWeight());
    }
}
