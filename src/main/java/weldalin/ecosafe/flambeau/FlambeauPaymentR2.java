/*
 * Serializable FlambeauPayment subtype with no state or behaviour of its own.
 */
package weldalin.ecosafe.flambeau;

public class FlambeauPaymentR2 extends FlambeauPayment {

	private static final long serialVersionUID = 1L;

}
