/*
 * Holds one building material's code, name, density in kg/m3, normative weight concentration in
 * mg/g and thermal conductivity in W/(m·°C) as mutable fields, filled by the constructor and
 * changed only through the setters.
 */
package weldalin.ecosafe.qualifiers;

/**
 * Строительный материал
 */
public class StroyMaterial {

	//Код
	private int id;

	//Наименование
	private String name;

	// Плотность (кг/м3)
	private double rho;

	// Нормативная весовая концентрация (мг/г)
	private double c0;

	// Коэф. теплопроводности (Вт/(м.°С))
	private double lambda;

	public StroyMaterial(int id, String name, double rho, double c0, double lambda) {
		this.id = id;
		this.name = name;
		this.rho = rho;
		this.c0 = c0;
		this.lambda = lambda;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Плотность (кг/м3)
	 */
	public double getDensity() {
		// Returns the same field as getRho, so a setRho call changes what both getters return.
		return rho;
	}

	public double getRho() {
		return rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}

	public double getC0() {
		return c0;
	}

	public void setC0(double c0) {
		this.c0 = c0;
	}
	
	public double getLambda() {
		return lambda;
	}

	public void setLambda(double lambda) {
		this.lambda = lambda;
	}
}
