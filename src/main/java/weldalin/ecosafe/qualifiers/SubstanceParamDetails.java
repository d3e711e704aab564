/*
 * Parameter value bound to its ParamHead: number, names and unit come from the head, and the
 * mutable value is offered raw, as a double or as text.
 */
package weldalin.ecosafe.qualifiers;

import weldalin.ecosafe.air.qualifiers.SubstanceParam;

import java.io.Serializable;

/**
 * Значение параметра вещества с его заголовком (номер, наименование, единица измерения).
 */
public class SubstanceParamDetails implements SubstanceParam, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Must not be null, since every header getter calls through it.
	 */
	private final ParamHead head;
	private Object value;

	public SubstanceParamDetails(ParamHead head, Object value) {
		this.head = head;
		this.value = value;
	}

	public int getNumber() {
		return head.getNumber();
	}

	public String getName() {
		return head.getName();
	}

	public String getFullName() {
		return head.getFullName();
	}

	public String getUnit() {
		return head.getUnit();
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Числовое значение параметра: число как есть, строка разбирается (запятая или точка),
	 * иначе 0.
	 */
	public double getDouble() {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value != null) {
			try {
				// Text is trimmed and every comma turned into a point, so " 3,5 " gives 3.5, while
				// text such as "1,2,3" becomes "1.2.3", fails to parse and yields 0.
				return Double.parseDouble(value.toString().trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		// A null value shows as an empty string.
		return value != null ? value.toString() : "";
	}
}
