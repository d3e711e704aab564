/*
 * Holds a pollutant code and name with a reclaimed amount, and adds that amount to the XML written
 * and read by PollutantBase.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.PollutantBase;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class Reclamation extends PollutantBase {
	private static final long serialVersionUID = 1L;
	
	private double amount;
	
	public Reclamation(){ }
	
	public Reclamation(int code, String name) {
		super(code, name);
	}

	public Reclamation(int code) {
		super(code,null);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	@Override
	protected void writeXMLParams( StringBuffer xml ){
		super.writeXMLParams(xml);
		// The amount is written only when it is positive. A zero or negative amount is not saved,
		// so fromXML finds no amount attribute for it.
		if( amount>0 ) xml.append(XMLCoder.field2Xml("amount",this.amount));
	}

	@Override
	public void fromXML( Attributes atts ){
		super.fromXML(atts);
		this.amount = Utilities.parseDouble(atts.getValue("amount"));
	}
	
	

}
