/*
 * Parses the PaymentSrcAir element, creating PaymentSrcDetails with PaymentSrcPollutantDetails
 * pollutants through the overridden factories.
 */
package weldalin.ecosafe.air.payment.xml;

import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;

import and.util.xml.XMLReaderHandler;

/**
 * Класс для импорта оплаты (по источникам выбросам) из XML-формата
 */
public class PaymentSrcParser extends PaymentParser
{
	public PaymentSrcParser(XMLReaderHandler handler, PaymentDetails payment)
	{
		super(handler, payment);
	}
	
	protected PaymentPollutantDetails createPollutant(int code, String name)
	{
		return new PaymentSrcPollutantDetails(code, name);
	}
	
	protected PaymentDetails createPayment()
	{
		// Used only when the constructor received no payment; a supplied payment keeps its own
		// class.
		return new PaymentSrcDetails();
	}

	@Override
	protected String getTag()
	{
		return "PaymentSrcAir";
	}
}
