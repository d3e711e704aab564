/*
 * Package-private PaymentPlugin variant that uses the service registered under the
 * PaymentDeclController name as its payment source. The report-building logic and the Flambeau
 * controller lookup are inherited unchanged.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;

class PaymentDeclPlugin extends PaymentPlugin {
  
  public PaymentDeclPlugin(F2tpDetails f2tp, F2tpController controller) throws Exception {
    super(f2tp, controller);
  }
  
 protected void createPaymentController() throws ServiceLocatorException {
    paymentController = (PaymentController) 
        ServiceLocatorFactory.getLocator()
         .getService(PaymentDeclController.class.getName());
    	 
 }
 
}
