/*
 * Payment pollutant contract extended with a readable and writable source number.
 */
package weldalin.ecosafe.air.payment;

public interface PaymentSrcPollutant extends PaymentPollutant {
	int getSourceNumber();

	void setSourceNumber(int sourceNumber);
}
