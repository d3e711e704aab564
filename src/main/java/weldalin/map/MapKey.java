/*
 * An immutable key made of map kind, year, region code, nu code and variant number. The public
 * constructor takes year, region and nu code from a TaskParams object. Equality compares all five
 * fields, and the hash combines them in a fixed order.
 */
package weldalin.map;

import weldalin.common.TaskParams;

import java.io.Serializable;

/**
 * Ключ карты: вид карты, год, регион, природопользователь и номер варианта. По нему
 * находится (или создается) строка MAPPROP; hashCode служит начальным значением ее ID.
 */
public class MapKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int kind;
	private final int year;
	private final String region;
	private final String nuCode;
	private final int variant;

	public MapKey(int kind, TaskParams params, int variant) {
		// params must not be null, because it is read directly.
		this(kind, params.getYear(), params.getRegionCode(), params.getNuCode(), variant);
	}

	private MapKey(int kind, int year, String region, String nuCode, int variant) {
		this.kind = kind;
		this.year = year;
		this.region = region;
		this.nuCode = nuCode;
		this.variant = variant;
	}

	public int getKind() {
		return kind;
	}

	public int getYear() {
		return year;
	}

	public String getRegion() {
		return region;
	}

	public String getNuCode() {
		return nuCode;
	}

	public int getVariant() {
		return variant;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MapKey)) {
			return false;
		}
		MapKey k = (MapKey) obj;
		// A null nu code and an empty one count as the same key, but region must match exactly,
		// with null matching only null.
		return k.kind == kind && k.year == year && k.variant == variant && same(k.region, region)
				&& same(k.nuCode == null ? "" : k.nuCode, nuCode == null ? "" : nuCode);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Не зависит от запуска программы: строки дают String.hashCode. */
	public int hashCode() {
		// The hash is built in base 31 and depends only on field values. For example, kind 1, year
		// 2020, null region, null nu code and variant 0 give 2051, then 63581, 1971011 and finally
		// 61101341.
		int h = kind;
		h = 31 * h + year;
		h = 31 * h + (region == null ? 0 : region.hashCode());
		h = 31 * h + (nuCode == null ? 0 : nuCode.hashCode());
		h = 31 * h + variant;
		return h;
	}

	public String toString() {
		// Lists the fields in the same order as the hash, for example MapKey[1,2020,null,null,0].
		return "MapKey[" + kind + "," + year + "," + region + "," + nuCode + "," + variant + "]";
	}
}
