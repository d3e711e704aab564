package weldalin.ecosafe.hotbedgas;

/**
 * Виды производственных процессов с технологическими выбросами и утечками метана (раздел 1B):
 * добыча угля (kf - м3 CH4 на т угля) и операции с нефтью и газом (kf - кг CH4 на ПДж).
 * Порядок констант хранится в данных (ordinal): не менять.
 */
public enum Processes {
	/**
	 * Each process keeps a range (kfMin, kfMax) of the factor; for OIL_TRANSPORT both ends are
	 * 745, and COAL_SURFACE_POST starts at 0.
	 */
	COAL_UNDERGROUND("Подземная добыча угля", Kind.COAL, 10, 25),
	COAL_UNDERGROUND_POST("Подземная добыча угля: последующая обработка", Kind.COAL, 0.9, 4),
	COAL_SURFACE("Открытая добыча угля", Kind.COAL, 0.3, 2),
	COAL_SURFACE_POST("Открытая добыча угля: последующая обработка", Kind.COAL, 0, 0.2),
	OIL_PRODUCTION("Добыча нефти", Kind.OIL, 300, 5000),
	OIL_TRANSPORT("Транспортировка нефти", Kind.OIL, 745, 745),
	OIL_REFINING("Переработка нефти", Kind.OIL, 90, 1400),
	OIL_STORAGE("Хранение нефти", Kind.OIL, 20, 250),
	GAS_PRODUCTION("Добыча и переработка газа", Kind.GAS, 393000, 610000),
	GAS_TRANSMISSION("Транспортировка и распределение газа", Kind.GAS, 288000, 1013000);

	/**
	 * Private, so callers tell the kind, and thus the factor unit, only through isCoal, isOil and
	 * isGas.
	 */
	private enum Kind { COAL, OIL, GAS }

	private final String name;
	private final Kind kind;
	private final double kfMin;
	private final double kfMax;

	Processes(String name, Kind kind, double kfMin, double kfMax) {
		this.name = name;
		this.kind = kind;
		this.kfMin = kfMin;
		this.kfMax = kfMax;
	}

	public String getName() {
		return name;
	}

	public double getKfMin() {
		return kfMin;
	}

	public double getKfMax() {
		return kfMax;
	}

	public boolean isCoal() {
		return kind == Kind.COAL;
	}

	public boolean isOil() {
		return kind == Kind.OIL;
	}

	public boolean isGas() {
		return kind == Kind.GAS;
	}

	@Override
	public String toString() {
		return name;
	}
}
