/*
 * Transport of kind прочий, adding a fuel kind and a group to the common fields. Both are appended
 * to the base XML attributes only when positive and read back only when present.
 */
package weldalin.ecosafe.air.transport;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Прочие
 */
public class OtherTransport extends AbstractTransport{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Eleven category codes, 0 to 10; stored in a field written by writeAttributes, code 0 would
	 * be left out of the XML like any non-positive value.
	 */
	public static final int ROAD_MACHINES = 0;
	public static final int AGRICULTURAL_MACHINES = 1;
	public static final int CLASS_LOCOMOTIVE = 2;
	public static final int FREIGHT_LOCOMOTIVE = 3;
	public static final int SHUNTING_LOCOMOTIVE = 4;
	public static final int DOMESTIC_PASSENGER_FLEET = 5;
	public static final int DOMESTIC_CARGO_FLEET = 6;
	public static final int MARINE_PASSENGER_FLEET = 7;
	public static final int MARINE_CARGO_FLEET = 8;
	public static final int AUXILIARY_FLEET = 9;
	public static final int AIRLIFT = 10;
	
	private int fuelKind;
	private int group;
	
	public OtherTransport(){
		super();
	}
	
	public OtherTransport(long id){
		super(id);
	}


	public int getFuelKind() {
		return fuelKind;
	}

	public void setFuelKind(int fuelType) {
		this.fuelKind = fuelType;
	}


	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	
	public Kind getKind(){
		return Kind.прочий;
	}

	@Override
	protected void writeAttributes(StringBuffer xml) {		
		super.writeAttributes(xml);
		if (fuelKind > 0){
			xml.append(XMLCoder.field2Xml("fuelKind", fuelKind));
		}
		if (group > 0){
			xml.append(XMLCoder.field2Xml("group", group));
		}
	}

	@Override
	public void fromXML(Attributes attributes) {
		// Base attributes are read first, then fuelKind and group; an absent attribute keeps the
		// current value, and a non-numeric one throws NumberFormatException.
		super.fromXML(attributes);
		if (attributes.getValue("fuelKind") != null){
			fuelKind = Integer.parseInt(attributes.getValue("fuelKind"));
		}
		if (attributes.getValue("group") != null){
			group = Integer.parseInt(attributes.getValue("group"));
		}
	}	
	
}
