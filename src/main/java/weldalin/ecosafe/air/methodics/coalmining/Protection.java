/*
 * Lists the kinds of enclosure a store or storage area can have, each with a display name and a k4
 * coefficient that falls from 1.0 for a store open on all four sides to 0.005 for one closed on
 * all four.
 */
package weldalin.ecosafe.air.methodics.coalmining;

/**
 * Защита склада или хранилища.
 */
public enum Protection {
	Open4("Склады, хранилища открытые с 4-х сторон", 1.0), 
	Open3("Склады, хранилища открытые с 3-х сторон", 0.8),
	Open2("Склады, хранилища открытые с 2-х сторон полностью", 0.6),
	Open2partly("Склады, хранилища открытые с 2-х сторон частично", 0.5),
	Open1("Склады, хранилища открытые с 1-й сторны", 0.1),
	Branch("Загрузочный рукав", 0.01),
	Closed("Закрыт с 4-х сторон", 0.005);
	
	private String name;
	private double k4;
	
	Protection(String name, double k4) {
		this.name = name;
		this.k4 = k4; 
	}
	
	public double getK4() {
		return k4;
	}

	/**
	 * Returns the descriptive text rather than the constant name, so lists and combo boxes show
	 * the readable label.
	 */
	public String toString() {
		return name;
	}
}
