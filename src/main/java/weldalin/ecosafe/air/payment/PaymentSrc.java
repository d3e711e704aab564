/*
 * Payment type for stationary air sources, with its tag "PaymentSrcAir".
 */
package weldalin.ecosafe.air.payment;

public interface PaymentSrc  extends Payment{
	final String TAG = "PaymentSrcAir";

}
