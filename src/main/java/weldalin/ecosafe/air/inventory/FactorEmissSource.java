package weldalin.ecosafe.air.inventory;

/**
 * Коэффициент изменения выбросов на год перспективы ПДВ для отдельного источника (таблица BKFVNIZ).
 * Равенство и порядок - по номеру источника и году, без коэффициента.
 */
public class FactorEmissSource extends FactorEmiss {

	private static final long serialVersionUID = 1L;

	private int sourceNumber;

	public FactorEmissSource(int year, double factor, int sourceNumber) {
		super(year, factor);
		this.sourceNumber = sourceNumber;
	}

	public int getSourceNumber() {
		return sourceNumber;
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals already checked that both classes match, so the cast cannot throw.
		return super.equals(obj) && sourceNumber == ((FactorEmissSource) obj).sourceNumber;
	}

	@Override
	public int hashCode() {
		// Example: source 3, year 2020 gives 3 * 31 + 2020 = 2113.
		return sourceNumber * 31 + getYear();
	}

	@Override
	public int compareTo(FactorEmiss o) {
		// Against a plain FactorEmiss only the year is compared.
		if (o instanceof FactorEmissSource) {
			int result = Integer.compare(sourceNumber, ((FactorEmissSource) o).sourceNumber);
			if (result != 0)
				return result;
		}
		return super.compareTo(o);
	}
}
