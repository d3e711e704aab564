package weldalin.ecosafe.hotbedgas;

/**
 * Вид сельскохозяйственных животных
 */

public enum Animal {
	/** Молочный КРС*/
	Молочный   (0.081, 0.006, 0.019, 0.033), //{α8} tCH4/head/year 
	/** Немолочный КРС*/
	Немолочный (0.056, 0.004, 0.013, 0.023),
	/** Буйволы */
	Буйволы    (0.055, 0.003, 0.009, 0.016),
	/** Овцы */
	Овцы       (0.008,  0.00019,  0.00028,  0.00037),
	/** Козы */
	Козы       (0.005,  0.00012,  0.00018,  0.00023),
	/** Верблюды */
	Верблюды   (0.046, 0.00159,  0.00238,  0.00317),
	/** Лошади */
	Лошади     (0.018,  0.00139,  0.00208,  0.00277),
	/** Мулы и ослы */
	Мулы_и_ослы ("Мулы и ослы", 0.01,   0.0,      0.0,      0.0), 
	/** Свиньи */
	Свиньи     (0.0015, 0.004,  0.007,  0.011);

	
	/** α8 – средняя годовая выработка (tCH4/голову/год), зависит от вида животных */
	private double k8;
	/** α9 -  (tCH4/голову/год), зависит от вида животных и климата*/
	private double[] k9;

	/** отображаемое название, если оно отличается от имени константы */
	private String name;
	
	/**
	 * Used when the display name must differ from the constant name, as with the space in "Мулы и
	 * ослы".
	 */
	Animal(String name, double k8, double k9_cold, double k9_moderate,	double k9_hot) {
		this(k8, k9_cold, k9_moderate, k9_hot);
		this.name = name;
	}
	
	/**
	 * Конструктор
	 * 
	 * @param k8         - α8 – средняя годовая выработка
	 * @param k9_cold     - α9 -  (tCH4/голову/год), зависит от вида животных и климата
	 * @param k9_moderate
	 * @param k9_hot
	 */
	Animal(double k8, double k9_cold, double k9_moderate, double k9_hot) {
		this.k8 = k8;
		// Indexed by Climate ordinal: 0 cold, 1 moderate, 2 hot, so Climate must keep exactly this
		// order of its three constants.
		this.k9 = new double[3];
		this.k9[0] = k9_cold;
		this.k9[1] = k9_moderate;
		this.k9[2] = k9_hot;
	}

	/**
	 * @return α8 – средняя годовая выработка
	 */
	public double getK8() {
		return k8;
	}

	/**
	 * @return α9 -  (tCH4/голову/год), зависит от вида животных и климата
	 */
	public double getK9(Climate climate) {
		// Depends on Climate having exactly three constants in the order of k9.
		return k9[climate.ordinal()];
	}

	public String toString() {
		return name != null ? name : super.toString();
	}
}
