/*
 * Bus transport of kind автобусы, adding class, group and traffic kind to the common fields. All
 * three are appended to the base XML attributes only when positive.
 */
package weldalin.ecosafe.air.transport;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Автобус
 */
public class BusTransport extends AbstractTransport{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Traffic kind values. Because only positive values are written, LONG_DISTANCE (0) never
	 * reaches the XML, and a fresh object reads it back as the default 0.
	 */
	public static final int LONG_DISTANCE = 0;
	public static final int SHORT_DISTANCE = 1;

	private int busClass;
	private int trafficKind;
	private int group;

	public BusTransport(){
		super();
	}
	
	public BusTransport(long id){
		super(id);
	}
		
	public int getBusClass() {
		return busClass;
	}

	public void setBusClass(int cl) {
		this.busClass = cl;
	}

	public int getTrafficKind() {
		return trafficKind;
	}

	/**
	 * Вид сообщения -- длинное или короткое 
	 * @param trafficKind
	 */
	public void setTrafficKind(int trafficKind) {
		this.trafficKind = trafficKind;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
	
	public Kind getKind(){
		return Kind.автобусы;
	}

	@Override
	protected void writeAttributes(StringBuffer xml) {		
		super.writeAttributes(xml);
		if (busClass > 0){
			xml.append(XMLCoder.field2Xml("busClass", busClass));			
		}
		if (group > 0){
			xml.append(XMLCoder.field2Xml("group", group));
		}
		if (trafficKind > 0){
			xml.append(XMLCoder.field2Xml("trafficKind", trafficKind));
		}		
	}

	@Override
	public void fromXML(Attributes attributes) {
		// Base attributes are read first, then busClass, group and trafficKind where present; an
		// absent one keeps its value, and a non-numeric one throws NumberFormatException.
		super.fromXML(attributes);
		if (attributes.getValue("busClass") != null){
			busClass = Integer.parseInt(attributes.getValue("busClass"));
		}
		if (attributes.getValue("group") != null){
			group = Integer.parseInt(attributes.getValue("group"));
		}
		if (attributes.getValue("trafficKind") != null){
			trafficKind = Integer.parseInt(attributes.getValue("trafficKind"));
		}
	}	

}
