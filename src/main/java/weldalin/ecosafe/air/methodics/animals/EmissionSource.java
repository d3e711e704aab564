/*
 * Holds one emission source of an animal-farm complex: its farm kind, numeric id, editable name
 * and the list of per-substance pollutant records. Equality and hashing rest on the id alone, so
 * two sources with the same id but different names or lists count as one in sets and maps.
 */
package weldalin.ecosafe.air.methodics.animals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Источник выделения ЗВ на животноводческом комплексе (звероферме) с удельными
 * выделениями веществ по периодам года.
 */
public class EmissionSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private FarmKind farmKind;

	private int id;

	private String name;

	/**
	 * Starts empty. The getter hands out this live list and the setter stores the given reference,
	 * so outside edits change the source directly.
	 */
	private List<AnimalPollutant> polutants = new ArrayList<AnimalPollutant>();

	public EmissionSource(FarmKind farmKind, int id, String name) {
		this.farmKind = farmKind;
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FarmKind getFarmKind() {
		return farmKind;
	}

	public int getFarmKindId() {
		// Dereferences farmKind, so the source must have been built with a non-null farm kind.
		return farmKind.getId();
	}

	/** Удельные выделения веществ источника. */
	public List<AnimalPollutant> getPolutants() {
		return polutants;
	}

	public void setPolutants(List<AnimalPollutant> polutants) {
		this.polutants = polutants;
	}

	@Override
	public String toString() {
		return name;
	}

	/** Источники равны при равных ID. */
	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, which also compares only ids.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof EmissionSource))
			return false;
		return id == ((EmissionSource) obj).id;
	}
}
