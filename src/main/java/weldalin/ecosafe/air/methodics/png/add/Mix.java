package weldalin.ecosafe.air.methodics.png.add;

import weldalin.ecosafe.air.methodics.png.Classifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Вид углеводородной смеси с содержанием CH4 и CO2 (% об.) по таблице 3.1
 * (см. Classifiers.getConsFugOutData); номер в списке равен коду строки минус один.
 */
public class Mix {
	/**
	 * Loaded once and shared by every caller as the same mutable list. It is not synchronized.
	 */
	private static List<Mix> list = null;

	private static void fillList() {
		if (list == null) {
			list = new ArrayList<Mix>();
			Map<Integer, Map<String, Object>> data = Classifiers.getConsFugOutData();
			// Expects keys 0..size-1 and numeric CODE, KCH4 and KCO2 columns. A missing column
			// throws NullPointerException; a non-numeric one throws NumberFormatException.
			for (int i = 0; i < data.size(); i++) {
				Map<String, Object> row = data.get(i);
				list.add(new Mix(Integer.parseInt(row.get("CODE").toString()), row.get("NAME").toString(),
						Double.parseDouble(row.get("KCH4").toString()), Double.parseDouble(row.get("KCO2").toString())));
			}
		}
	}

	/** Список смесей в порядке кодов 1..4 */
	public static List<Mix> getMixList() {
		// fillList repeats this null check, so calling it directly is harmless.
		if (list == null)
			fillList();
		return list;
	}

	/** Смесь по коду; null для неизвестного кода */
	public static Mix getMix(int code) {
		// Linear search. An unknown code gives null, and FugOut.fromXML then stores a null mix.
		for (Mix mix : getMixList())
			if (mix.getCode() == code)
				return mix;
		return null;
	}

	private int code;
	private String name;
	private double wCH4;
	private double wCO2;

	public Mix(int code, String name, double wCH4, double wCO2) {
		this.code = code;
		this.name = name;
		this.wCH4 = wCH4;
		this.wCO2 = wCO2;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/** Содержание CH4, % об. */
	public double getWCH4() {
		return wCH4;
	}

	/** Содержание CO2, % об. */
	public double getWCO2() {
		return wCO2;
	}

	@Override
	public String toString() {
		return name;
	}
}
