/*
 * Builds one TransportPaymentDetails from SAX events. The TransportPayment element fills its
 * attributes. Each fuel element inside a fuels block is looked up through the FuelController by
 * idnorm and code, wrapped in a TransportPaymentFuel and added to the payment's fuel list. The
 * inFuels flag decides which names are recognised. Closing TransportPayment pops this handler.
 * getObject returns the payment, or null if that element never opened.
 */
package weldalin.ecosafe.air.payment.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.payment.Fuel;
import weldalin.ecosafe.air.payment.FuelController;
import weldalin.ecosafe.air.payment.TransportPayment;
import weldalin.ecosafe.air.payment.TransportPaymentDetails;
import weldalin.ecosafe.air.payment.TransportPaymentFuel;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс для импорта оплаты из XML-формата
 */
public class TransportPaymentParser extends AbstractObjectParser
{
	public TransportPaymentParser(XMLReaderHandler handler, FuelController controller)
	{
		super(handler);
		this.controller = controller;
	}

	/**
	 * Признак вхождения в тег @<fuels@>
	 */
	private boolean inFuels;
	/**
	 * Оплата, формируемая на основе импорта из файла
	 */
	private TransportPayment payment;

	
	public boolean startElement(String name, Attributes attributes) throws SAXException
	{
		if (inFuels)
		{
			if (name.equals("fuel")) 
			{
				// Both idnorm and code must be present and numeric, or parsing throws
				// NumberFormatException.
				long idnorm = Long.parseLong(attributes.getValue("idnorm"));
				int code = Integer.parseInt(attributes.getValue("code"));
				Fuel fuel;
				try
                                {
                                    fuel = controller.getFuel(idnorm, code);
                                }
                                catch (DaoException e)
                                {
                                    // Wrapped so the lookup failure leaves through the exception
                                    // type the SAX callback declares.
                                    throw new SAXException(e);
                                }
				if (fuel != null)
				{
					TransportPaymentFuel poll = new TransportPaymentFuel(fuel);
					poll.fromXML(attributes);
					// payment stays null until a TransportPayment element has opened, so fuels
					// must follow it.
					payment.getFuelList().add(poll);
					return true;
				}
				else
				{
					// An unknown fuel is written to standard error and false is returned instead
					// of throwing.
					System.err.println("Не найдено топливо с кодом " + code + " и нормативом " + idnorm);
					return false;
				}
			}
		}
		else
		{
			if (name.equals("fuels")) 
			{
				inFuels = true;
				return true;
			}
			if (name.equals("TransportPayment")) 
			{
				if (payment==null)
				{
					payment = new TransportPaymentDetails();
				}
				((TransportPaymentDetails)payment).fromXML(attributes);
				return true;
			}
		}
		return false;
	}
	
	public void endElement(String name, StringBuffer value) throws SAXException 
   {
		// Other closing tags, including fuel, need no action here.
		if (inFuels && name.equals("fuels")) 
		{
			inFuels = false;
			return;
		}
		if (name.equals("TransportPayment")) 
		{
			getHandler().popHandler(name);
			return;
		}
   }
   
   public Object getObject()
   {
   	return payment;
   }

   /**
    * Source of Fuel records for fuel elements; set once in the constructor.
    */
   private FuelController controller;
}
