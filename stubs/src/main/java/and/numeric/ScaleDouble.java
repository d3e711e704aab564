// Stand-in for the and library's ScaleDouble: a double kept rounded to a number of decimals, and shown with that many decimals.
package and.numeric;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ScaleDouble extends Number implements Comparable<ScaleDouble> {

	private static final long serialVersionUID = 1L;

	private double value;
	private int scale;

	public ScaleDouble(double value, int scale) {
		this.scale = scale;
		setValue(value);
	}

	private static double round(double value, int scale) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** Sets the value, rounded half up to the scale. */
	public void setValue(double value) {
		this.value = round(value, scale);
	}

	public double getDouble() {
		return value;
	}

	/** this + v, with the larger of the two scales. */
	public ScaleDouble add(ScaleDouble v) {
		return new ScaleDouble(value + v.value, Math.max(scale, v.scale));
	}

	/** this + v, with this scale. */
	public ScaleDouble add(double v) {
		return new ScaleDouble(value + v, scale);
	}

	public ScaleDouble sub(ScaleDouble v) {
		return new ScaleDouble(value - v.value, Math.max(scale, v.scale));
	}

	public ScaleDouble sub(double v) {
		return new ScaleDouble(value - v, scale);
	}

	public ScaleDouble mul(ScaleDouble v) {
		return new ScaleDouble(value * v.value, Math.max(scale, v.scale));
	}

	public ScaleDouble mul(double v) {
		return new ScaleDouble(value * v, scale);
	}

	public ScaleDouble div(ScaleDouble v) {
		return new ScaleDouble(value / v.value, Math.max(scale, v.scale));
	}

	public ScaleDouble div(double v) {
		return new ScaleDouble(value / v, scale);
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	@Override
	public int compareTo(ScaleDouble o) {
		return Double.compare(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ScaleDouble && Double.compare(value, ((ScaleDouble) o).value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}

	/** The value with exactly scale decimals, e.g. 1.5 with scale 3 gives "1.500". */
	@Override
	public String toString() {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		return new BigDecimal(Double.toString(value)).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
	}
}
