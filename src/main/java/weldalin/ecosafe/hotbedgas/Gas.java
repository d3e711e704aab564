/*
 * Fixed list of greenhouse gases with a display name, a formula and an integer GWP. The
 * five-argument constructor flags hydrofluorocarbons or perfluorocarbons, and the three-argument
 * one sets neither flag. toString returns the formula, so the constant appears as text such as
 * HFC-134a rather than its name.
 */
package weldalin.ecosafe.hotbedgas;

/**
 * Парниковые газы и их потенциалы глобального потепления (ПГП, CO2-эквивалент на единицу массы
 * газа; Приказ МПР от 27.05.2022 N 371). Порядок констант хранится в данных (ordinal): не менять.
 */
public enum Gas {
	/**
	 * CO2, CH4, N2O and SF6 use the short constructor and so belong to neither group.
	 */
	CO2("Углерода диоксид", "CO2", 1),
	CH4("Метан", "CH4", 25),
	N2O("Азота закись", "N2O", 298),
	SF6("Гексафторид серы", "SF6", 22800),
	/**
	 * Perfluorocarbon group: pfc is true and hfc is false. The formula text of C4F8 is c-C4F8.
	 */
	CF4("Тетрафторметан (ПФУ)", "CF4", 7390, false, true),
	C2F6("Гексафторэтан (ПФУ)", "C2F6", 12200, false, true),
	C3F8("Перфторпропан (ПФУ)", "C3F8", 8830, false, true),
	C4F8("Перфторциклобутан (ПФУ)", "c-C4F8", 10300, false, true),
	C4F10("Перфторбутан (ПФУ)", "C4F10", 8860, false, true),
	C5F12("Перфторпентан (ПФУ)", "C5F12", 9160, false, true),
	C6F14("Перфторгексан (ПФУ)", "C6F14", 9300, false, true),
	/**
	 * Hydrofluorocarbon group: hfc is true and pfc is false.
	 */
	HFC23("ГФУ-23 (CHF3)", "HFC-23", 14800, true, false),
	HFC32("ГФУ-32 (CH2F2)", "HFC-32", 675, true, false),
	HFC125("ГФУ-125 (CHF2CF3)", "HFC-125", 3500, true, false),
	HFC134A("ГФУ-134a (CH2FCF3)", "HFC-134a", 1430, true, false),
	HFC143A("ГФУ-143a (CH3CF3)", "HFC-143a", 4470, true, false),
	HFC152A("ГФУ-152a (CH3CHF2)", "HFC-152a", 124, true, false),
	HFC227EA("ГФУ-227ea (CF3CHFCF3)", "HFC-227ea", 3220, true, false),
	HFC236FA("ГФУ-236fa (CF3CH2CF3)", "HFC-236fa", 9810, true, false),
	HFC245FA("ГФУ-245fa (CHF2CH2CF3)", "HFC-245fa", 1030, true, false),
	HFC365MFC("ГФУ-365mfc (CH3CF2CH2CF3)", "HFC-365mfc", 794, true, false),
	HFC4310MEE("ГФУ-43-10mee (CF3CHFCHFCF2CF3)", "HFC-43-10mee", 1640, true, false);

	private final String name;
	private final String formula;
	/**
	 * CO2-equivalent multiplier per unit of mass. For example, 10 t of CH4 give 10 × 25 = 250 t
	 * CO2-eq.
	 */
	private final int gwp;
	private final boolean hfc;
	private final boolean pfc;

	Gas(String name, String formula, int gwp) {
		this(name, formula, gwp, false, false);
	}

	Gas(String name, String formula, int gwp, boolean hfc, boolean pfc) {
		this.name = name;
		this.formula = formula;
		this.gwp = gwp;
		this.hfc = hfc;
		this.pfc = pfc;
	}

	public String getName() {
		return name;
	}

	public String getFormula() {
		return formula;
	}

	/** Потенциал глобального потепления */
	public int getGwp() {
		return gwp;
	}

	/** Гидрофторуглерод (ГФУ) */
	public boolean isHfc() {
		return hfc;
	}

	/** Перфторуглерод (ПФУ) */
	public boolean isPfc() {
		return pfc;
	}

	@Override
	public String toString() {
		// Returns the formula, not the Russian name; getName returns the name.
		return formula;
	}
}
