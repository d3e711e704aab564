/*
 * Serializable holder for one code and name pair with burn, yield, charges and payment figures,
 * burnA and yieldA, and a measure flag.
 */
package weldalin.ecosafe.flambeau;

import java.io.Serializable;

public  class NuSumData implements Serializable {
	

	private static final long serialVersionUID = 1L;
	
	private String code;

	private String name;

	private double burn,yield,charges,payment;
	private boolean measure;
	private double yieldA, burnA;

	/**
	 * Code and name are fixed here and have no setters; the numbers start at 0 and measure starts
	 * false.
	 */
	public NuSumData (String code, String name) {
		super();
		this.code=code;
		this.name=name;
	}
	
	public double getBurn() {
		return burn;
	}
	public void setBurn(double burn) {
		this.burn = burn;
	}
	public double getYield() {
		return yield;
	}
	public void setYield(double yield) {
		this.yield = yield;
	}


	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public double getCharges() {
		return charges;
	}

	public void setCharges(double charges) {
		this.charges = charges;
	}

	public double getPayment() {
		return payment;
	}

	public void setPayment(double payment) {
		this.payment = payment;
	}

	
	public boolean isMeasure() {
		return measure;
	}

	public void setMeasure(boolean measure) {
		this.measure = measure;
	}

	public double getBurnA() {
		return burnA;
	}

	public void setBurnA(double burnA) {
		this.burnA = burnA;
	}

	public double getYieldA() {
		return yieldA;
	}

	public void setYieldA(double yieldA) {
		this.yieldA = yieldA;
	}

	}
