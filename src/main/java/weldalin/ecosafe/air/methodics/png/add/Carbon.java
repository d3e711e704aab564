/*
 * Catalogue of carbonates, each with a plain name, an HTML name with subscripts and a coefficient,
 * grouped into a cement list and a glass list. getCarbonKoef builds the Carbon objects for one
 * list and caches them in static fields until another list index is requested. getCarbonList
 * copies them into a new list.
 */
package weldalin.ecosafe.air.methodics.png.add;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Carbon {
	public final static int IND_CaCO3 = 0;
	public final static int IND_MgCO3 = 1;
	public final static int IND_CaMgCO32 = 2;
	public final static int IND_FeCO3 = 3;
	public final static int IND_Na2CO3 = 4;
	public final static int IND_NaHCO3 = 5;
	public final static int IND_BaCO3 = 6;
	public final static int IND_K2CO3 = 7;
	public final static int IND_Li2CO3 = 8;
	public final static int IND_SrCO3 = 9;

	/**
	 * Holds only the last built list and its index, so alternating between lists rebuilds the map
	 * each time.
	 */
	private static HashMap<Integer, Carbon> carbonKoef = null;
	private static int carbonKoefIndex = -1;
	private static String CARBONNAMES[] = { "CaCO3", "MgCO3", "CaMg(CO3)2",
			"FeCO3", "Na2CO3", "NaHCO3", "BaCO3", "K2CO3", "Li2CO3", "SrCO3" };
	private static String CARBONHNAMES[] = {
			"<html>CaCO<sub>3</sub><html>", "<html>MgCO<sub>3</sub></html>",
			"<html>CaMg(CO<sub>3</sub>)<sub>2</sub></html>",
			"<html>FeCO<sub>3</sub></html>",
			"<html>Na<sub>2</sub>CO<sub>3</sub></html>",
			"<html>NaHCO<sub>3</sub></html>", "<html>BaCO<sub>3</sub></html>",
			"<html>K<sub>2</sub>CO<sub>3</sub></html>",
			"<html>Li<sub>2</sub>CO<sub>3</sub></html>",
			"<html>SrCO<sub>3</sub></html>" };
	/**
	 * Addressed by the IND_ constants, so the order must match CARBONNAMES and CARBONHNAMES;
	 * IND_MgCO3 = 1 gives 0.522.
	 */
	private static double CARBONKOEF[] = { 0.44d, 0.522d, 0.477d, 0.380d,
			0.415d, 0.524d, 0.223d, 0.318d, 0.596d, 0.298d };

	public final static int IND_CEMENT_LIST = 0;
	/**
	 * Shares row 0 with IND_CEMENT_LIST, so both get the same four carbonates.
	 */
	public final static int IND_IZVEST_LIST = 0;
	public final static int IND_GLASS_LIST = 1;

	private final static int CARBONLIST[][] = {
			/* Индексы для цементной продукции */{ IND_CaCO3, IND_MgCO3,
					IND_CaMgCO32, IND_FeCO3 },
			/* Индексы для стекольной продукции */{ IND_CaCO3, IND_MgCO3,
					IND_CaMgCO32, IND_FeCO3, IND_Na2CO3, IND_NaHCO3,
					IND_BaCO3, IND_K2CO3, IND_Li2CO3, IND_SrCO3 } };

	private String name;
	private String hName;
	private double ef;

	public Carbon(String name, String hName, Double koef) {
		this.name = name;
		this.hName = hName;
		this.ef = koef;
	}

	/**
	 * An index outside the name arrays gives empty names instead of failing.
	 */
	public Carbon(int ind, Double koef) {
		this.name = ind >= 0 && ind < CARBONNAMES.length ? CARBONNAMES[ind]
				: "";
		this.hName = ind >= 0 && ind < CARBONHNAMES.length ? CARBONHNAMES[ind]
				: "";
		this.ef = koef;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String gethName() {
		return hName;
	}

	public void sethName(String hName) {
		this.hName = hName;
	}

	public double getEf() {
		return ef;
	}

	public void setEf(double ef) {
		this.ef = ef;
	}

	/**
	 * Returns the cached map itself, keyed by IND_ constant; index 0 yields keys 0 to 3, with key
	 * 3 being FeCO3 at 0.380. Changes a caller makes stay in the cache.
	 */
	public static Map<Integer, Carbon> getCarbonKoef(int index) {
		if (carbonKoef == null || carbonKoefIndex != index) {
			carbonKoef = new HashMap<Integer, Carbon>();
			carbonKoefIndex = index;
			for (int ind : CARBONLIST[index]) {
				carbonKoef.put(ind,
						new Carbon(ind, CARBONKOEF[ind]));
			}
		}
		return carbonKoef;
	}

	public static List<Carbon> getCarbonList(int index) {
		List<Carbon> result = new ArrayList<Carbon>();
		// The order follows HashMap iteration, which HashMap does not define.
		result.addAll(getCarbonKoef(index).values());
		return result;
	}
}
