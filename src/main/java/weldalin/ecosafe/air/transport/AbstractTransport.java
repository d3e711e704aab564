/*
 * Holds the fields shared by all transport kinds and moves them to and from XML. toXML opens a
 * transport element, lets writeAttributes add the attributes, then nests each pollutant's own XML
 * inside a pollutants element. Subclasses extend writeAttributes and fromXML by calling these
 * first and then handling their own attributes. fromXML reads back only the attributes present.
 */
package weldalin.ecosafe.air.transport;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Базовый класс транспортного средства
 */
public abstract class AbstractTransport implements Transport, Serializable{

	private static final long serialVersionUID = 1L;
	
	private long id;
	private String name;
	private int count;
	private int motorType;
	private int run;
	private int cityType;
	private int codeGr;
	/**
	 * Written by toXML but not restored by fromXML.
	 */
	private List<TransportPoll> pollutants;
	
	protected AbstractTransport(){
		super();
	}
	
	protected AbstractTransport(long id){
		super();
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long code) {
		this.id = code;
	}
	public int getCodeGr() {
		return codeGr;
	}
	public void setCodeGr(int codeGr) {
		this.codeGr = codeGr;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @return the motorType
	 */
	public int getMotorType() {
		return motorType;
	}
	/**
	 * @param motorType the motorType to set
	 */
	public void setMotorType(int motorType) {
		this.motorType = motorType;
	}
	/**
	 * @return the run
	 */
	public int getRun() {
		return run;
	}
	/**
	 * @param run the run to set
	 */
	public void setRun(int run) {
		this.run = run;
	}
	/**
	 * @return the cityType
	 */
	public int getCityType() {
		return cityType;
	}
	/**
	 * @param cityType the cityType to set
	 */
	public void setCityType(int cityType) {
		this.cityType = cityType;
	}

	public List<TransportPoll> getPollutants() {
		return pollutants;
	}


	public void setPollutants(List<TransportPoll> pollutants) {
		this.pollutants = pollutants;
	}


	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<').append(TAG).append(' ');
		writeAttributes(xml);
		xml.append('>');
		// A null or empty list produces no pollutants element, only the opening and closing
		// transport tags.
		if (pollutants != null && pollutants.size() > 0) {
			xml.append('<').append("pollutants").append('>');
			for (TransportPoll poll : pollutants) poll.toXML(xml);			
			xml.append("</").append("pollutants").append('>');
		}
		xml.append("</").append(TAG).append('>');
	}

	/**
	 * Записать параметры ТС
	 * @param xml
	 */
	protected void writeAttributes(StringBuffer xml) {
		// id, kind and name are always written, with kind as its enum ordinal, for example 1 for
		// легковой. The numeric fields are written only when positive, so zero and negative values
		// are left out.
		xml.append(XMLCoder.field2Xml("id", Long.valueOf(id)));
		xml.append(XMLCoder.field2Xml("kind", getKind().ordinal()));
		xml.append(XMLCoder.field2Xml("name", name));
		if (codeGr > 0){
			xml.append(XMLCoder.field2Xml("codeGr", codeGr));
		}
		if (cityType > 0){
			xml.append(XMLCoder.field2Xml("cityType", cityType));
		}
		if (count > 0){
			xml.append(XMLCoder.field2Xml("count",count));
		}
		if (motorType > 0){
			xml.append(XMLCoder.field2Xml("motorType",motorType));
		}
		if (run > 0){
			xml.append(XMLCoder.field2Xml("run", run));
		}		
	}
	
	/**
	 * Прочитать из XML
	 * Читаем только известные атрибуты.
	 * @param attributes
	 */
	public void fromXML(Attributes attributes){
		// name becomes null when its attribute is absent, while an absent numeric attribute leaves
		// its field unchanged, which is 0 on a fresh object. id and kind are not read here, and a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		name = attributes.getValue("name");
		if (attributes.getValue("codeGr") != null){
			codeGr = Integer.parseInt(attributes.getValue("codeGr"));
		}
		if (attributes.getValue("cityType") != null){
			cityType = Integer.parseInt(attributes.getValue("cityType"));
		}
		if (attributes.getValue("count") != null){
			count = Integer.parseInt(attributes.getValue("count"));
		}
		if (attributes.getValue("motorType") != null){
			motorType = Integer.parseInt(attributes.getValue("motorType"));
		}
		if (attributes.getValue("run") != null){
			run = Integer.parseInt(attributes.getValue("run"));
		}
	}

}
