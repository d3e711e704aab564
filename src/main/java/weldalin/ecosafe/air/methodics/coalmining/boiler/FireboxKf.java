/*
 * Holds one simplified coal's emission coefficients for one firebox. CO and coke each have two
 * values picked by the reduction-carry flag, and SO2 has two picked by the fluid-slag flag.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

public class FireboxKf {
	private int coal;
	private int firebox;
	private double nOx, cO1, cO2, sO2, sO22, ash, coke1, coke2;
	
	public FireboxKf(int coal, int firebox) {
		this.coal = coal;
		this.firebox = firebox;
	}

	public FireboxKf(int coal, int firebox, double ox, double co1, double co2, double so2, double so22, double ash, double coke1,
			double coke2, double benzapyrene1, double benzapyrene2) {
		this(coal, firebox);
		this.nOx = ox;
		this.cO1 = co1;
		this.cO2 = co2;
		this.sO2 = so2;
		this.sO22 = so22;
		this.ash = ash;
		this.coke1 = coke1;
		this.coke2 = coke2;
	}

	public double getAsh() {
		return ash;
	}

	public void setAsh(double ash) {
		this.ash = ash;
	}

	/**
	 * true selects the second value, false the first.
	 */
	public double getCO(boolean reductionCarry) {
		return reductionCarry ? cO2 : cO1;
	}

	public void setCO(double co1, double co2) {
		this.cO1 = co1;
		this.cO2 = co2;
	}

	public double getCoke(boolean reductionCarry) {
		return reductionCarry ? coke2 : coke1;
	}

	public void setCoke(double coke1, double coke2) {
		this.coke1 = coke1;
		this.coke2 = coke2;
	}

	public double getNOx() {
		return nOx;
	}

	public void setNOx(double ox) {
		this.nOx = ox;
	}

	public double getSO2(boolean fluidSlag) {
		return fluidSlag ? sO22 : sO2;
	}

	/**
	 * A second value of 0 falls back to the first, so getSO2(true) never reads 0 when only one
	 * value is known; the constructor stores both values without this fallback.
	 */
	public void setSO2(double so2, double so22) {
		this.sO2 = so2;
		this.sO22 = so22 == 0 ? so2 : so22;
	}
	
	public int getCoal() {
		return coal;
	}

	public int getFirebox() {
		return firebox;
	}
	
}
