/*
 * A truck transport that adds a tonnage and two integer coefficients to the XML attributes that
 * AbstractTransport writes and reads. getKind always reports the truck kind.
 */
package weldalin.ecosafe.air.transport;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class TruckTransport extends AbstractTransport {

	private static final long serialVersionUID = 1L;

	private double tonnage;
	
	private int kfTonnage;
	
	private int kfRun;
	
	
	public TruckTransport() {
	}
	
	public TruckTransport(long id) {
		super(id);
	}

	public double getTonnage() {
		return tonnage;
	}

	public void setTonnage(double tonnage) {
		this.tonnage = tonnage;
	}

	public int getKfTonnage() {
		return kfTonnage;
	}

	public void setKfTonnage(int kfTonnage) {
		this.kfTonnage = kfTonnage;
	}

	public int getKfRun() {
		return kfRun;
	}

	public void setKfRun(int kfRun) {
		this.kfRun = kfRun;
	}

	@Override
	public Transport.Kind getKind() {
		return Transport.Kind.грузовой;
	}
	
	
	@Override
	protected void writeAttributes(StringBuffer xml) {
		super.writeAttributes(xml);
		
		// Each of the three values is written only when it is positive, so zero or negative values
		// are dropped. When read back, a dropped value keeps the field's current value, which is 0
		// for a new object.
		if (kfRun > 0) {
			xml.append(XMLCoder.field2Xml("kfRun", kfRun));
		}
		
		if (kfTonnage > 0) {
			xml.append(XMLCoder.field2Xml("kfTonnage", kfTonnage));
		}
		
		if (tonnage > 0.0) {
			xml.append(XMLCoder.field2Xml("tonnage", tonnage));
		}
	}
	
	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		
		// An absent attribute leaves its field unchanged; a malformed one throws
		// NumberFormatException. The coefficients must be integer text, so a value such as "1.5"
		// fails here.
		if (attributes.getValue("kfRun") != null) {
			kfRun = Integer.parseInt(attributes.getValue("kfRun"));
		}
		
		if (attributes.getValue("kfTonnage") != null) {
			kfTonnage = Integer.parseInt(attributes.getValue("kfTonnage"));
		}
		
		if (attributes.getValue("tonnage") != null) {
			tonnage = Double.parseDouble(attributes.getValue("tonnage"));
		}
	}
}
