/*
 * Subclass of PNGCalc that adds nothing, so it behaves as PNGCalc does.
 */
package weldalin.ecosafe.hotbedgas;

public class PNGCalcSum extends PNGCalc {

}
