/*
 * Holds the fixed catalogue of farm kinds used by the animal methodics. A private static TreeMap
 * is filled on the first lookup and keyed by id. getFarmKind and getFarmKindList both read that
 * map. Because the map holds one shared instance per id, equality and hashing use only the id. The
 * dung flag is the only mutable part.
 */
package weldalin.ecosafe.air.methodics.animals;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Вид фермы.
 */
public class FarmKind implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until getFarmKindMap first runs. After that it holds every catalogue entry keyed
	 * by its id, and callers receive these same instances.
	 */
	private static Map<Integer, FarmKind> farmKindMap;

	private int id;

	private String name;
	/**
	 * In the catalogue only the pig complexes with ids 11 to 16 are created with true. The
	 * two-argument constructor sets false.
	 */
	private boolean dung;

	public FarmKind(int id, String name) {
		this(id, name, false);
	}

	public FarmKind(int id, String name, boolean dung) {
		this.id = id;
		this.name = name;
		this.dung = dung;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public boolean isDung() {
		return dung;
	}

	/**
	 * Kinds come from the shared static map, so setting this on one of them changes what every
	 * later getFarmKind for that id returns.
	 */
	public void setDung(boolean dung) {
		this.dung = dung;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		// The hash comes from the id alone, to agree with equals. For example, id 11 gives 31 * 1
		// + 11 = 42.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FarmKind other = (FarmKind) obj;
		// Only the id is compared, so two kinds with the same id but different names or dung flags
		// count as equal.
		if (id != other.id)
			return false;
		return true;
	}

	private static Map<Integer, FarmKind> getFarmKindMap() {
		// The map is built on the first call and reused afterwards. Because TreeMap sorts its
		// keys, iteration runs 1, 2, 3, 11 to 16, 21, 22, 31 to 33, whatever the put order.
		if (farmKindMap == null) {
			farmKindMap = new TreeMap<Integer, FarmKind>();
			farmKindMap.put(Integer.valueOf(1), new FarmKind(1,
					"Животные, содержащиеся в кошаре, на ферме или комплексе"));
			farmKindMap.put(Integer.valueOf(2), new FarmKind(2,
					"Пушной зверь, содержащийся на звероферме в клетках"));
			farmKindMap
					.put(Integer.valueOf(3), new FarmKind(3,
							"Птица, содержащаяся на птицеферме или птицефабрике"));
			
			farmKindMap.put(Integer.valueOf(11),
					new FarmKind(11,
							"Свиноводческие комплексы 12 тыс. свиней в год",
							true));
			farmKindMap.put(Integer.valueOf(12),
					new FarmKind(12,
							"Свиноводческие комплексы 24 тыс. свиней в год",
							true));
			farmKindMap.put(Integer.valueOf(13),
					new FarmKind(13,
							"Свиноводческие комплексы 36 тыс. свиней в год",
							true));
			farmKindMap.put(Integer.valueOf(14),
					new FarmKind(14,
							"Свиноводческие комплексы 54 тыс. свиней в год",
							true));
			farmKindMap.put(Integer.valueOf(15),
					new FarmKind(15,
							"Свиноводческие комплексы 108 тыс. свиней в год",
							true));
			farmKindMap.put(Integer.valueOf(16),
					new FarmKind(16,
							"Свиноводческие комплексы 216 тыс. свиней в год",
							true));
			
			
			farmKindMap.put(Integer.valueOf(21), new FarmKind(21,"Овцефермы по выращиванию овец мощностью 2000 овцематок"));
			farmKindMap.put(Integer.valueOf(22), new FarmKind(22,"Овцефермы по выращиванию овец различных типов"));
			
			farmKindMap.put(Integer.valueOf(31), new FarmKind(31,"Молочный комплекс на 1200 скотомест"));
			farmKindMap.put(Integer.valueOf(32), new FarmKind(32,"Комплексы по выращиванию нетелей на 2500 скотомест"));
			farmKindMap.put(Integer.valueOf(33), new FarmKind(33,"Комплексы по откорму КРС на 10000 скотомест"));
			
			
		}
		return farmKindMap;
	}

	/**
	 * An id not in the catalogue, such as 0, gives null. A null argument makes TreeMap throw
	 * NullPointerException.
	 */
	public static FarmKind getFarmKind(Integer farmKindId) {
		return getFarmKindMap().get(farmKindId);

	}

	/**
	 * Returns the map's live values view in ascending id order, so it reflects the shared
	 * instances.
	 */
	public static Collection<FarmKind> getFarmKindList() {
		return getFarmKindMap().values();
	}

}
