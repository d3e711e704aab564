/*
 * Sets and reads a precision and lists the allowed precision values.
 */
package weldalin.common.Interfaces;

public interface IPrecisionSet {
	void setPrecision(int precision);
	int[] PrecisionRangeList();
	int getPrecision();
}
