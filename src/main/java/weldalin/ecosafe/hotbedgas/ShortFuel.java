package weldalin.ecosafe.hotbedgas;

import java.util.ArrayList;
import java.util.List;

/**
 * Виды топлива процессов с нефтью и газом (раздел 1B2) с теплотворной способностью tnz
 * (ТДж на тыс. т или на млн м3). Порядок констант хранится в данных (ordinal): не менять.
 */
public enum ShortFuel {
	/**
	 * tnz turns an amount into energy: 10 thousand t of oil give 10 × 41.87 = 418.7 TJ.
	 */
	oil("Нефть", 41.87, false),
	gas("Природный газ", 33.5, true),
	assocGas("Попутный нефтяной газ", 36.7, true);

	private final String name;
	private final double tnz;
	private final boolean isGas;

	ShortFuel(String name, double tnz, boolean isGas) {
		this.name = name;
		this.tnz = tnz;
		this.isGas = isGas;
	}

	public String getName() {
		return name;
	}

	public double getTnz() {
		return tnz;
	}

	/** Газообразные виды топлива - выбор для газовых процессов */
	public static List<ShortFuel> getGasList() {
		List<ShortFuel> result = new ArrayList<ShortFuel>();
		// In declaration order: gas, then assocGas.
		for (ShortFuel f : values())
			if (f.isGas)
				result.add(f);
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}
