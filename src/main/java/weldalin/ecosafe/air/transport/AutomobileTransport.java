/*
 * Passenger car transport of kind легковой, adding motorAmount and privat to the common fields.
 * Its XML writing and reading call the base class first and then handle these two attributes, each
 * written only when positive.
 */
package weldalin.ecosafe.air.transport;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Легковой автомобиль
 */
public class AutomobileTransport extends AbstractTransport{

	private static final long serialVersionUID = 1L;	

	private int motorAmount;
	
	private int privat;
	
	public AutomobileTransport(){
		super();
	}
	
	public AutomobileTransport(long id){
		super(id);
	}

	/**
	 * @return the motorAmount
	 */
	public int getMotorAmount() {
		return motorAmount;
	}

	/**
	 * @param motorAmount the motorAmount to set
	 */
	public void setMotorAmount(int motorAmount) {
		this.motorAmount = motorAmount;
	}

	/**
	 * @return the privat
	 */
	public int getPrivat() {
		return privat;
	}

	/**
	 * @param privat the privat to set
	 */
	public void setPrivat(int privat) {
		this.privat = privat;
	}
	

	public Kind getKind(){
		return Kind.легковой;
	}

	@Override
	protected void writeAttributes(StringBuffer xml) {		
		super.writeAttributes(xml);
		if (motorAmount > 0){
			xml.append(XMLCoder.field2Xml("motorAmount", motorAmount));			
		}
		if (privat > 0){
			xml.append(XMLCoder.field2Xml("privat", privat));
		}		
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// An absent attribute keeps the current value, so a fresh object reads an omitted
		// motorAmount or privat back as 0.
		if (attributes.getValue("motorAmount") != null){
			motorAmount = Integer.parseInt(attributes.getValue("motorAmount"));
		}
		if (attributes.getValue("privat") != null){
			privat = Integer.parseInt(attributes.getValue("privat"));
		}
	}		
	
}
