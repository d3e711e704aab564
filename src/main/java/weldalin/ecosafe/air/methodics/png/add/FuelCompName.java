/*
 * Fixed, lazily built table of fuel gas component names keyed by codes 0 to 9. It serves both
 * lookup by code and a full list, and toString shows the name, so the objects can go straight into
 * combo boxes.
 */
package weldalin.ecosafe.air.methodics.png.add;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class FuelCompName {
	private static Map<Integer, FuelCompName> map = null;

	private static void fillMap() {
		if (map == null) {
			map = new TreeMap<Integer, FuelCompName>();
			// In each put the key is read before ind++ runs, so key and code match: 0 for the
			// first entry, 9 for the last.
			int ind = 0;
			map.put(ind, new FuelCompName(ind++, "Метан"));
			map.put(ind, new FuelCompName(ind++, "Этан"));
			map.put(ind, new FuelCompName(ind++, "Пропан"));
			map.put(ind, new FuelCompName(ind++, "Бутаны"));
			map.put(ind, new FuelCompName(ind++, "Пентаны"));
			map.put(ind, new FuelCompName(ind++, "Гексаны"));
			map.put(ind, new FuelCompName(ind++, "Азот"));
			map.put(ind, new FuelCompName(ind++, "Кислород"));
			map.put(ind, new FuelCompName(ind++, "Углерод диоксид"));
			map.put(ind, new FuelCompName(ind++, "Гелий"));
		}
	}

	public static FuelCompName getFuelCompName(Integer code) {
		if (map == null)
			fillMap();
		// Any code other than 0 to 9 gives null.
		return map.get(code);
	}

	public static Collection<FuelCompName> getFuelCompNameList() {
		if (map == null)
			fillMap();
		// TreeMap keeps these values in ascending code order.
		return map.values();
	}

	private int code;
	private String name;

	public FuelCompName(int code, String name) {
		setCode(code);
		setName(name);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
