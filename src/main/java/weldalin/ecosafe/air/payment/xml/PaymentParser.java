/*
 * Builds one PaymentDetails from SAX events. The element named by getTag() fills the payment's
 * attributes. Each poll or pollutant element inside a pollutants block becomes a pollutant added
 * to the payment's list. The inPollutants flag decides which names are recognised. Subclasses
 * change the tag and the concrete types through getTag and the create methods. Closing the tag
 * element pops this handler, and getObject returns the payment.
 */
package weldalin.ecosafe.air.payment.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;

import and.util.SortedList;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс для импорта оплаты из XML-формата
 */
public class PaymentParser extends AbstractObjectParser
{
	public PaymentParser(XMLReaderHandler handler, PaymentDetails payment)
	{
		super(handler);
		this.payment = payment;
	}

	/**
	 * Признак вхождения в тег @<pollutants@>
	 */
	private boolean inPollutants;
	/**
	 * Оплата, формируемая на основе импорта из файла
	 */
	private PaymentDetails payment;
	
	protected PaymentPollutantDetails createPollutant(int code, String name)
	{
		return new PaymentPollutantDetails(code, name);
	}
	
	protected PaymentDetails createPayment()
	{
		return new PaymentDetails();
	}
	
	public boolean startElement(String name, Attributes attributes) throws SAXException
	{
		if (inPollutants)
		{
			if (name.equals("poll") || "pollutant".equals(name)) 
			{
				// code must be present and numeric, or Integer.parseInt throws
				// NumberFormatException.
				PaymentPollutantDetails poll = createPollutant(Integer.parseInt(attributes.getValue("code")), attributes.getValue("name"));
				poll.fromXML(attributes);
				// Uses payment, so without a constructor-supplied payment the tag element must
				// open before pollutants.
				payment.getPollutants().add(poll);
				return true;
			}
		}
		else
		{
			if (name.equals("pollutants")) 
			{
				inPollutants = true;
				return true;
			}
			if (name.equals(getTag())) 
			{
				// A payment passed to the constructor is reused with its existing pollutant list;
				// only a newly created one gets an empty SortedList.
				if (payment==null)
				{
					payment = createPayment();
					payment.setPollutants(new SortedList());
				}
				payment.fromXML(attributes);
				return true;
			}
		}
		return false;
	}
	
	public void endElement(String name, StringBuffer value) throws SAXException 
   {
		if (inPollutants && name.equals("pollutants")) 
		{
			inPollutants = false;
		}
		else if (name.equals(getTag())) 
			getHandler().popHandler(name);
   }
   
   public Object getObject()
   {
   	return payment;
   }

	protected String getTag()
	{
		return "PaymentAir";
	}
}
