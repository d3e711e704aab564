/*
 * Works out benzapyrene-related coefficients from a fuel's heat value q, its coal kind and a
 * firebox type code. getV scales q by a factor chosen by coal kind; getC applies a linear formula
 * in q whose slope depends on firebox and kind and whose offset depends on whether the boiler is a
 * water boiler.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

public class BenzKf {
	private CoalBase.CoalKind kind = CoalBase.CoalKind.coal;
	private int firebox;
	private double q;
	
	public BenzKf(CoalBase.CoalKind kind, int firebox, double q) {
		this.kind = kind;
		this.firebox = firebox;
		this.q = q;
	}
	
	/**
	 * Example: q = 20 gives 7.5 for brown coal and 7.3 for any other kind.
	 */
	public double getV() {
		if (kind == CoalBase.CoalKind.brown)
			// Для бурого угля - 0,375, для других - 0,365.
			return 0.375 * q;
		else
			return 0.365 * q;
	}
	
	/**
	 * Firebox codes 3 and 5 and codes 4 and 6 share branches; for anthracite in those fireboxes
	 * the water-boiler flag is ignored. Example: firebox 1, q = 20, water boiler gives 6.75e-5 *
	 * 20 + 1.863e-3 = 3.213e-3.
	 */
	public double getC(boolean isWaterBoiler) {
		switch(firebox) {
		case 1:
			if (isWaterBoiler)
				return 6.75e-5 * q + 1.863e-3;
			else
				return 6.75e-5 * q + 1.575e-3;
		case 2:
			if (kind == CoalBase.CoalKind.anthracite) {
				if (isWaterBoiler)
					return 3.60e-5 * q + 1.863e-3;
				else
					return 3.60e-5 * q + 1.575e-3;
			} else {
				if (isWaterBoiler)
					return 6.03e-5 * q + 1.863e-3;
				else
					return 6.03e-5 * q + 1.575e-3;
			}
		case 3:
		case 5:
			if (kind == CoalBase.CoalKind.anthracite) {
				return 4.68e-5 * q + 1.863e-3;
			}
			else if (kind == CoalBase.CoalKind.brown) {
				if (isWaterBoiler)
					return 6.75e-5 * q + 1.863e-3;
				else
					return 6.03e-5 * q + 1.575e-3;
			}
			else {
				if (isWaterBoiler)
					return 6.75e-5 * q + 1.863e-3;
				else
					return 6.75e-5 * q + 1.575e-3;
			}
		case 4:
		case 6:
			if (kind == CoalBase.CoalKind.anthracite) {
				return 4.68e-5 * q + 1.863e-3;
			}
			else {
				if (isWaterBoiler)
					return 6.75e-5 * q + 1.863e-3;
				else
					return 6.75e-5 * q + 1.575e-3;
			}
		// An unknown firebox code yields 0 instead of an error.
		default:
			return 0;
		}
	}
}
