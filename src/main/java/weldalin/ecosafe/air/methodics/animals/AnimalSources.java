/*
 * Holds one emission source's entry in a calculation: the number of animals, their average mass,
 * and the days spent in each season. getDays selects the day count for a period, while getSourceId
 * and getName read through to the source, so they need a non-null source. Equality and hashing
 * depend only on the source, which lets Animals.addSource reject a second entry for the same
 * source.
 */
package weldalin.ecosafe.air.methodics.animals;

import java.io.Serializable;

/**
 * Источник выделения в расчете: число животных, их средняя масса и
 * продолжительность периодов года, в которые они содержатся.
 */
public class AnimalSources implements Serializable {

	private static final long serialVersionUID = 1L;

	private EmissionSource emissionSource;

	/** ID расчета */
	private Long calcId;

	/**
	 * The total mass used by Animals is this count times weight; for example, 100 animals of 2 ц
	 * each give 200 ц.
	 */
	private int animalCount;

	/**
	 * Animals skips any period whose days are zero or less, so zero means the animals are not kept
	 * in that period.
	 */
	private int warmDays;

	private int transitiveDays;

	private int coldDays;

	/** Средняя масса одного животного, ц */
	private double weight;

	public AnimalSources(EmissionSource emissionSource, Long calcId) {
		this.emissionSource = emissionSource;
		this.calcId = calcId;
	}

	public EmissionSource getEmissionSource() {
		return emissionSource;
	}

	public int getSourceId() {
		return emissionSource.getId();
	}

	/** Название источника выделения (для отчета). */
	public String getName() {
		return emissionSource.getName();
	}

	public Long getCalcId() {
		return calcId;
	}

	public int getAnimalCount() {
		return animalCount;
	}

	public void setAnimalCount(int animalCount) {
		this.animalCount = animalCount;
	}

	public int getWarmDays() {
		return warmDays;
	}

	public void setWarmDays(int warmDays) {
		this.warmDays = warmDays;
	}

	public int getTransitiveDays() {
		return transitiveDays;
	}

	public void setTransitiveDays(int transitiveDays) {
		this.transitiveDays = transitiveDays;
	}

	public int getColdDays() {
		return coldDays;
	}

	public void setColdDays(int coldDays) {
		this.coldDays = coldDays;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/** Продолжительность периода года, сут. */
	public int getDays(Period period) {
		// Теплый maps to warmDays and Переходный to transitiveDays; every other period falls to
		// coldDays.
		switch (period) {
		case Теплый:
			return warmDays;
		case Переходный:
			return transitiveDays;
		default:
			return coldDays;
		}
	}

	/** Один источник выделения входит в расчет один раз. */
	@Override
	public int hashCode() {
		// Kept consistent with equals, with a null source hashing to 0.
		return emissionSource == null ? 0 : emissionSource.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnimalSources))
			return false;
		AnimalSources other = (AnimalSources) obj;
		// Count, days, weight and calcId are ignored, so two entries for the same source are equal
		// even when their figures differ.
		return emissionSource == null ? other.emissionSource == null : emissionSource.equals(other.emissionSource);
	}
}
