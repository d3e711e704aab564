package weldalin.common;

import java.io.Serializable;

/**
 * Единица измерения: код, обозначение, код базовой единицы ее семейства и масштаб - число единиц в
 * одной базовой единице (1000 для литра при базовом кубометре).
 */
public class EI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int kod;

	private final String name;

	private final int baseKod;

	/**
	 * Units per one base unit, so the base unit itself has scale 1 and тыс. м3 has 1e-3.
	 */
	private final double scale;

	public EI(int kod, String name, int baseKod, double scale) {
		this.kod = kod;
		this.name = name;
		this.baseKod = baseKod;
		this.scale = scale;
	}

	public int getKod() {
		return kod;
	}

	public String getName() {
		return name;
	}

	public int getBaseKod() {
		return baseKod;
	}

	/** Число единиц в одной базовой единице */
	public double getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode use kod alone, so units with one code but different names or
		// scales count as equal.
		return obj instanceof EI && ((EI) obj).kod == kod;
	}

	@Override
	public int hashCode() {
		return kod;
	}

	@Override
	public String toString() {
		return name;
	}
}
