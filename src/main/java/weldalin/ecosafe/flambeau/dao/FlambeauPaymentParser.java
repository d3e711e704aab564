/*
 * Payment XML parser that extends PaymentParser, recognises "FlambeauPayment" elements and creates
 * Flambeau7Payment objects for the parsed details.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.xml.PaymentParser;
import weldalin.ecosafe.flambeau.Flambeau7Payment;

import and.util.xml.XMLReaderHandler;

public class FlambeauPaymentParser extends PaymentParser {

	public FlambeauPaymentParser(XMLReaderHandler handler,
			PaymentDetails object) {
		super(handler, object);
	}

	@Override
	protected PaymentDetails createPayment() {
		return new Flambeau7Payment();
	}
	
	@Override
	protected String getTag() {
		return "FlambeauPayment";
	}

}
