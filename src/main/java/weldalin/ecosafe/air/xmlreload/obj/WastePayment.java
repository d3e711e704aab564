/*
 * Declares no members; TotalCalc keeps a list of these in wastePayments.
 */
package weldalin.ecosafe.air.xmlreload.obj;

public class WastePayment {
}
