/*
 * Action base for the payment views. Both constructors pass straight to the parent, and
 * getResource points key lookups at the shared PaymentResources instance.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class PaymentBaseAction extends EcosafeBaseAction {

	private static final long serialVersionUID = 1L;
	
	public PaymentBaseAction(String key) {
		super(key);
	}

	public PaymentBaseAction(String key, ActionListener listener) {
		super(key, listener);
	}
	
	public Resources getResource() {
		return PaymentResources.getInstance();
	}
	
}
