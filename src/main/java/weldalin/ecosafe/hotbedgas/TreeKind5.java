/*
 * Two tree kinds, each with a fixed K12 coefficient read through getK12.
 */
package weldalin.ecosafe.hotbedgas;

public enum TreeKind5 {
	Еловые(6.),
	Сосновые(4.);
	
	private double k12;
	
	public double getK12() {
		return k12;
	}

	TreeKind5(double k){
		k12 = k;
	}
}
