/*
 * Holds one full coal's emission coefficients for one firebox. Paired values are picked by a flag:
 * reduction carry for CO and coke, fluid slag for SO2, water boiler for benzapyrene, where true
 * always selects the second value.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

public class FireboxQi {
	private int coal;
	private int firebox;
	private double nOx, cO1, cO2, sO21, sO22, ash, coke1, coke2, benzapyrene1, benzapyrene2;
	
	public FireboxQi(int coal, int firebox) {
		this.coal = coal;
		this.firebox = firebox;
	}

	public FireboxQi(int coal, int firebox, double ox, double co1, double co2, double so21, double so22, double ash,
			double coke21, double coke22, double benzapyrene1, double benzapyrene2) {
		this(coal, firebox);
		this.nOx = ox;
		this.cO1 = co1;
		this.cO2 = co2;
		this.sO21 = so21;
		this.sO22 = so22;
		this.ash = ash;
		this.coke1 = coke21;
		this.coke2 = coke22;
		this.benzapyrene1 = benzapyrene1;
		this.benzapyrene2 = benzapyrene2;
	}

	public double getAsh() {
		return ash;
	}

	public void setAsh(double ash) {
		this.ash = ash;
	}

	/**
	 * Example: with values 0.1 and 0.2, a water boiler reads 0.2 and any other boiler reads 0.1.
	 */
	public double getBenzapyrene(boolean waterBoiler) {
		return waterBoiler ? benzapyrene2 : benzapyrene1;
	}
	
	public void setBenzapyrene(double benzapyrene1, double benzapyrene2) {
		this.benzapyrene1 = benzapyrene1;
		this.benzapyrene2 = benzapyrene2;
	}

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
		return fluidSlag ? sO22 : sO21;
	}

	/**
	 * Example: setSO2(0.5, 0) stores 0.5 for both, so getSO2(true) also returns 0.5.
	 */
	public void setSO2(double so21, double so22) {
		this.sO21 = so21;
		this.sO22 = so22 == 0 ? so21 : so22;
	}
	
	public int getCoal() {
		return coal;
	}

	public int getFirebox() {
		return firebox;
	}
	
}
