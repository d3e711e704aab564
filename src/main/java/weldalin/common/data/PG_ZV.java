package weldalin.common.data;

import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Парниковые газы: код загрязняющего вещества, формула и коэффициент пересчета в CO2-эквивалент
 * (потенциал глобального потепления). Индекс - порядок газа в {@link #getPngList()}.
 */
public enum PG_ZV {
	/**
	 * Index is the declaration order (getInd is ordinal). Reordering or inserting constants
	 * changes the indexes and the IND values, e.g. PG_N2O has index 2 and IND 3.
	 */
	PG_CO2(380, "CO2", "CO<sub>2</sub>", "Углерод диоксид", 1),
	PG_CH4(410, "CH4", "CH<sub>4</sub>", "Метан", 25),
	PG_N2O(381, "N2O", "N<sub>2</sub>O", "Азота закись", 298),
	PG_PFU_1(965, "CF4", "CF<sub>4</sub>", "Тетрафторметан (ПФУ)", 7390),
	PG_PFU_2(963, "C2F6", "C<sub>2</sub>F<sub>6</sub>", "Гексафторэтан (ПФУ)", 12200),
	PG_GFU_1(966, "CHF3", "CHF<sub>3</sub>", "Трифторметан (ГФУ)", 14800),
	PG_SF6(369, "SF6", "SF<sub>6</sub>", "Гексафторид серы", 22800);

	private final int code;
	private final String formula;
	private final String formulaH;
	private final String name;
	private final double koef;

	PG_ZV(int code, String formula, String formulaH, String name, double koef) {
		this.code = code;
		this.formula = formula;
		this.formulaH = formulaH;
		this.name = name;
		this.koef = koef;
	}

	/** Код загрязняющего вещества */
	public int getCode() {
		return code;
	}

	/** Индекс газа в {@link #getPngList()} */
	public int getInd() {
		return ordinal();
	}

	public String getFormula() {
		return formula;
	}

	/** Формула в HTML (индексы в sub) */
	public String getFormulaH() {
		return formulaH;
	}

	public String getName() {
		return name;
	}

	/** Коэффициент пересчета массы газа в CO2-эквивалент */
	public double getKoef() {
		return koef;
	}

	public static List<PG_ZV> getPngList() {
		return Arrays.asList(values());
	}

	/** Газ по коду вещества; null для другого кода */
	public static PG_ZV getFromCode(int code) {
		for (PG_ZV zv : values()) {
			if (zv.code == code)
				return zv;
		}
		return null;
	}

	/** Газ по индексу; null вне списка */
	public static PG_ZV getFromInd(int ind) {
		// Out-of-range values, including negative ones, give null instead of an exception.
		return ind >= 0 && ind < values().length ? values()[ind] : null;
	}

	/** Газ по формуле ("CO2", "CH4", ...); null для неизвестной */
	public static PG_ZV getFromFormula(String formula) {
		if (formula == null)
			return null;
		for (PG_ZV zv : values()) {
			// The input is trimmed and compared without case, so " ch4 " finds PG_CH4.
			if (zv.formula.equalsIgnoreCase(formula.trim()))
				return zv;
		}
		return null;
	}

	private static ClassifierInfo info;

	private static ClassifierInfo getPGListInfo() {
		// Built on the first call and reused afterwards.
		if (info == null) {
			info = new ClassifierInfo("", "Парниковые газы");
			info.setCodeField("IND");
			// Field numbers start at 1 because of the pre-increment.
			int i = 0;
			info.addField(++i, new ClassifierField("Формула", "FORMULA", true, "Химическая формула", 0, -1));
			info.addField(++i, new ClassifierField("Наименование", "NAME", false, "Наименование газа", 0, -1));
			info.addField(++i, new ClassifierField("Коэффициент", "KOEF", false, "Коэффициент пересчета в CO2-эквивалент", 2, 0));
		}
		return info;
	}

	/**
	 * Rows keyed by index; IND holds the index plus one.
	 */
	private static Map<Integer, Map<String, Object>> getPGListData() {
		Map<Integer, Map<String, Object>> data = new HashMap<Integer, Map<String, Object>>();
		for (PG_ZV zv : values()) {
			Map<String, Object> row = new HashMap<String, Object>();
			// IND is one-based while the map key is zero-based, e.g. PG_CO2 has key 0 and IND 1.
			row.put("IND", zv.getInd() + 1);
			row.put("FORMULA", zv.formula);
			row.put("NAME", zv.name);
			row.put("KOEF", zv.koef);
			// CODE is in every row but is not among the fields of getPGListInfo.
			row.put("CODE", zv.code);
			data.put(zv.getInd(), row);
		}
		return data;
	}

	public static ClassifierViewPane getPGListClassifierView() {
		// An empty clear list excludes no gas.
		return getPGListClassifierView(new ArrayList<String>());
	}

	/** Выбор газа; индексы clearList исключаются из списка */
	public static ClassifierViewPane getPGListClassifierView(List<String> clearList) {
		return new ClassifierViewPane(getPGListInfo(), getPGListData(), clearList);
	}

	@Override
	public String toString() {
		// Plain formula; getFormulaH gives the HTML form.
		return formula;
	}
}
