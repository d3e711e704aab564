package weldalin.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Единицы измерения параметров веществ классификатора kl.dll (SubstanceSPR.getKlSVPar): код
 * единицы, в которой запрашивается параметр. Нумерация kl.dll в дереве не сохранилась; коды здесь
 * свои, ei_str - параметр-строка без единицы.
 */
public final class SprEI {

	public static final int ei_str = 0;

	public static final int ei_K = 1;

	public static final int ei_kg_m3 = 2;

	public static final int ei_proc_ob = 3;

	public static final int ei_Dj_kg = 4;

	public static final int ei_kDj_kg = 5;

	public static final int ei_Dj_kg_C = 6;

	public static final int ei_kDj_kg_C = 7;

	public static final int ei_AEM = 8;

	/**
	 * LinkedHashMap keeps the units in the order they are added below.
	 */
	private static final Map<Integer, EI> map = new LinkedHashMap<Integer, EI>();

	static {
		add(new EI(ei_str, "", ei_str, 1));
		add(new EI(ei_K, "К", ei_K, 1));
		add(new EI(ei_kg_m3, "кг/м3", ei_kg_m3, 1));
		add(new EI(ei_proc_ob, "% об.", ei_proc_ob, 1));
		add(new EI(ei_Dj_kg, "Дж/кг", ei_Dj_kg, 1));
		// The kJ units name the J unit as their base with factor 1e-3. Every other unit is its own
		// base with factor 1.
		add(new EI(ei_kDj_kg, "кДж/кг", ei_Dj_kg, 1e-3));
		add(new EI(ei_Dj_kg_C, "Дж/(кг·°C)", ei_Dj_kg_C, 1));
		add(new EI(ei_kDj_kg_C, "кДж/(кг·°C)", ei_Dj_kg_C, 1e-3));
		add(new EI(ei_AEM, "а.е.м.", ei_AEM, 1));
	}

	private SprEI() {
	}

	/**
	 * A repeated code replaces the earlier entry.
	 */
	private static void add(EI ei) {
		map.put(ei.getKod(), ei);
	}

	/** Единица по коду; null для неизвестного кода */
	public static EI getEI(int kod) {
		return map.get(kod);
	}
}
