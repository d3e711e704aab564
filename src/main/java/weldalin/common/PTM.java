/*
 * Immutable record of a chemical element: code, name, atomic mass and symbol. toString returns the
 * symbol, so lists and text that show a PTM through toString show its symbol rather than its name.
 */
package weldalin.common;

import java.io.Serializable;

/**
 * Элемент периодической таблицы Менделеева (таблица MENDEL): код, название, атомная масса и
 * символ.
 */
public class PTM implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final String name;
	private final double atomicMass;
	private final String formula;

	public PTM(int code, String name, double atomicMass, String formula) {
		this.code = code;
		this.name = name;
		this.atomicMass = atomicMass;
		this.formula = formula;
	}

	public int getCode() { return code; }
	public String getName() { return name; }
	public double getAtomicMass() { return atomicMass; }
	public String getFormula() { return formula; }

	@Override
	public String toString() {
		return formula;
	}
}
