/*
 * A payment record that adds nothing to PaymentDetails except reporting PaymentSrc.TAG from
 * getTag; both constructors pass straight through.
 */
package weldalin.ecosafe.air.payment;

public class PaymentSrcDetails extends PaymentDetails implements PaymentSrc {

	private static final long serialVersionUID = 1L;

	public PaymentSrcDetails() {
		super();
	}

	public PaymentSrcDetails(long id) {
		super(id);
	}

	@Override
	protected String getTag() {
		return PaymentSrc.TAG;
	}

}
