package weldalin.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Классификатор единиц измерения, в которых вводятся объемы газа и доли: единицы одного семейства
 * пересчитываются друг в друга через базовую единицу.
 */
public final class EI_KL {

	/**
	 * LinkedHashMap keeps insertion order, so getBaseMap lists units in the order they are added
	 * below.
	 */
	private static final Map<Integer, EI> map = new LinkedHashMap<Integer, EI>();

	static {
		add(new EI(223, "м3", 223, 1));
		add(new EI(224, "тыс. м3", 223, 1e-3));
		add(new EI(225, "млн. м3", 223, 1e-6));
		add(new EI(10001, "%", 10001, 1));
	}

	private EI_KL() {
	}

	private static void add(EI ei) {
		map.put(ei.getKod(), ei);
	}

	/** Единица по коду; null для неизвестного кода */
	public static EI getEI(int kod) {
		return map.get(kod);
	}

	/** Код базовой единицы семейства единицы kod */
	public static int getBaseEi(int kod) {
		EI ei = map.get(kod);
		// An unknown code is treated as its own base unit.
		return ei == null ? kod : ei.getBaseKod();
	}

	/** Единицы семейства с базовой единицей baseKod, по коду */
	public static Map<Integer, EI> getBaseMap(int baseKod) {
		Map<Integer, EI> result = new LinkedHashMap<Integer, EI>();
		for (EI ei : map.values()) {
			if (ei.getBaseKod() == baseKod)
				result.put(ei.getKod(), ei);
		}
		// This is a read-only copy, so changes to the classifier's own map never reach it.
		return Collections.unmodifiableMap(result);
	}

	/**
	 * The factor that turns a value in the unit "from" into the unit "to" (1000 from тыс. м3 to
	 * м3); 1 for units of different families or unknown codes.
	 */
	public static double getScale(int to, int from) {
		EI t = map.get(to);
		EI f = map.get(from);
		// There is no conversion across families, so the value stays as it is.
		if (t == null || f == null || t.getBaseKod() != f.getBaseKod())
			return 1;
		// For example, getScale(224, 225) = 1e-3 / 1e-6 = 1000, so 2 млн. м3 become 2000 тыс. м3.
		return t.getScale() / f.getScale();
	}
}
