/*
 * Obtains the payment controller for the plugin from the service locator as a
 * Payment173Controller. Everything else, including how the report is filled, comes unchanged from
 * PaymentPlugin.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.payment.Payment173Controller;

public class Payment173Plugin extends PaymentPlugin {

	public Payment173Plugin(F2tpDetails f2tp, F2tpController controller) throws Exception {
		super(f2tp, controller);
	}
	
	protected void createPaymentController() throws ServiceLocatorException {
		 paymentController = (Payment173Controller) 
				  ServiceLocatorFactory.getLocator()
		 		 .getService(Payment173Controller.class.getName());
	}
}
