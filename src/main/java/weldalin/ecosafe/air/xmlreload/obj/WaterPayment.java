/*
 * Declares no members; TotalCalc keeps a list of these in waterPayments.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WaterPayment {
}
