/*
 * Identifies a calculation variant by its number and an id, with an editable name, a version stamp
 * and a default flag. Variants sort by number, while equality also requires the same id.
 */
package weldalin.map;

import java.io.Serializable;

/**
 * Вариант расчета на карте: номер варианта, его название и идентификатор карты (MAPPROP.ID),
 * под которым хранятся свойства и слои варианта. Версия - время последнего сохранения.
 */
public class CalcVariant implements Serializable, Comparable<CalcVariant> {

	private static final long serialVersionUID = 1L;

	private int id;
	private int number;
	private String name;
	private long version;
	private boolean isDefault;

	public CalcVariant(int number, String name) {
		// A variant made without an id gets id 0.
		this(number, name, 0);
	}

	public CalcVariant(int number, String name, int id) {
		this.number = number;
		this.name = name;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/** Варианты упорядочены по номеру. */
	public int compareTo(CalcVariant o) {
		// Only the number is compared, so two variants with the same number but different ids
		// compare as 0 even though equals returns false for them.
		return Integer.compare(number, o.number);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CalcVariant)) {
			return false;
		}
		CalcVariant v = (CalcVariant) obj;
		// For example, variant 2 with id 0 is not equal to variant 2 with id 15.
		return v.number == number && v.id == id;
	}

	public int hashCode() {
		// Equal variants always share a number, so hashing on the number alone keeps hashCode
		// consistent with equals.
		return number;
	}

	public String toString() {
		// With no name, variant 3 prints as "Вариант №3".
		return name != null ? name : "Вариант №" + number;
	}
}
