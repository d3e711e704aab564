/*
 * A ScaleDouble whose precision falls back to the class-wide defPrecision of 3 when no precision
 * is given.
 */
package weldalin.ecosafe.hotbedgas.print;

import and.numeric.ScaleDouble;

public class DoubleValue extends ScaleDouble {
    /**
     * Public and mutable: changing it affects every DoubleValue built afterwards with the
     * one-argument or no-argument constructor.
     */
    public static int defPrecision = 3;

    public DoubleValue(double value, int precision) {
        super(value, precision);
    }

    public DoubleValue(double value) {
        super(value, defPrecision);
    }

    public DoubleValue() {
        super(0.0, defPrecision);
    }
}
