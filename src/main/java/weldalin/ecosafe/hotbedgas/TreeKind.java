/*
 * Forest types, each with a display name, a pair of minimum and maximum K17 values, and integer
 * K13 bounds, all fixed per constant.
 */
package weldalin.ecosafe.hotbedgas;

public enum TreeKind {
	avgBandConiferous("Леса средней полосы с умеренным климатом - хвойные", 3., 3., 3., 3., 220, 295) ,
	avgBandDeciduous("Леса средней полосы с умеренным климатом - лиственные", 2., 2., 2., 2., 175, 250) ,
	borZoneDeciduous("Леса бореальной зоны - смешанные и лиственные", 0.7 , 2., 0.7, 6.4, 40, 87) ,
	borZoneConiferous("Леса бореальной зоны - хвойные", 0.5, 1.9, 0.5, 6.4, 22, 113), 
	forestTundra("Лесотундра", 0.2, 0.5, 0.2, 0.5, 8, 20);
	
	private double [] minK17 = new double [2];
	private double [] maxK17 = new double [2];
	private int k13Min;
	private int k13Max;
	private String name;
	
	/**
	 * The K17 arguments come in the order first min, first max, second min, second max, but the
	 * arrays store them by index. For borZoneDeciduous, minK17 is {0.7, 0.7} and maxK17 is {2.0,
	 * 6.4}.
	 */
	TreeKind (String name, double minFirst, double maxFirst, double minSecond, double maxSecond, int k13Min, int k13Max) {
		this.name = name;
		minK17[0] = minFirst;
		minK17[1] = minSecond;
		maxK17[0] = maxFirst;
		maxK17[1] = maxSecond;
		this.k13Min = k13Min;
		this.k13Max = k13Max;
	}

	/**
	 * Returns the enum's own array, so writing to it changes the constant.
	 */
	public double[] getMinK17() {
		return minK17;
	}

	public double[] getMaxK17() {
		return maxK17;
	}

	public int getK13Min() {
		return k13Min;
	}

	public int getK13Max() {
		return k13Max;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
	
	
}
