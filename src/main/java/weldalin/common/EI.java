package weldalin.common;

import java.io.Serializable;

/**
 * Единица измерения: код, обозначение, код базовой единицы ее семейства и множитель к базовой
 * единице.
 */
public class EI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int kod;

	private final String name;

	private final int baseKod;

	private final double factor;

	public EI(int kod, String name, int baseKod, double factor) {
		this.kod = kod;
		this.name = name;
		this.baseKod = baseKod;
		this.factor = factor;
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

	/** Сколько базовых единиц в этой единице */
	public double getFactor() {
		return factor;
	}

	@Override
	public boolean equals(Object obj) {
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
