/*
 * Declares the two report builders that payment XML classes must supply: each takes a nature user,
 * a list of payments and a payment controller, and returns XML text or throws ReportXMLException.
 */
package weldalin.ecosafe.air.payment.reportXML;

import weldalin.common.NatureUser;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;

import java.util.List;

import reportXML.ReportXML;
import reportXML.ReportXMLException;

public abstract class AbstractPaymentXML extends ReportXML {
    public abstract String getEmissObjXML(NatureUser nu, List<Payment> payments, PaymentController paymentController) throws ReportXMLException;
    public abstract String getPermPollXML(NatureUser nu, List<Payment> payments, PaymentController paymentController) throws ReportXMLException;
}
