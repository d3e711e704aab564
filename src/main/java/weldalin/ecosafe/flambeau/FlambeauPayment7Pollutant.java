/*
 * Binds a pollutant row to its emission norm and Kec coefficient, taking the norm's coefficient
 * index and post name when a norm exists.
 */
package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;

/** Расчетные показатели загрязнения
 */
@SuppressWarnings("serial")
public class FlambeauPayment7Pollutant extends PaymentPollutantDetails {

	private static final long serialVersionUID = 1L;

	public FlambeauPayment7Pollutant(int code, String name, int number, String namePost) {
		super(code, name, number, namePost);
	}

	@Override
	public void recalc(PaymentNormPollutant normPollutant, double hsKec) {
		
		this.setNormPollutant(normPollutant);
		this.setKec(hsKec);
		// A null norm is still stored, and the PDV sum is reset to 0 instead.
		if (normPollutant != null) {
			this.setIndexKf(normPollutant.getKfInd());
			this.setNamePost(normPollutant.getNamePost());
		} else {
			this.setSumPdv(0d);			
		}
	}
}
