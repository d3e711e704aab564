/*
 * Three climate zones whose `toString` is a display hint; their ordinal order indexes the per-zone
 * coefficients in `Animal`.
 */
package weldalin.ecosafe.hotbedgas;

/**
 * Климатическая зона
 */
public enum Climate {
	Холодный("Холодный - менее 15°С"),
	Умеренный("Умеренный - от 15°С до 25°С"),
	Жаркий("Жаркий - свыше 25°С");
	
	private String toolTip;
	
	private Climate(String toolTip) {
		this.toolTip = toolTip;
	}

	/**
	 * @return подсказка
	 */
	public String toString() {
		return toolTip;
	}

}
