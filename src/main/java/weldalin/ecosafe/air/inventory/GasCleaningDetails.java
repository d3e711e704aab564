/*
 * Holds one gas-cleaning unit: its equipment kind, yearly and full-power working hours,
 * efficiency, passport number, passport and the list of pollutants it cleans. toXML writes a
 * "cleaning" element with scalar attributes, then the nested equipment, a "pollutants" wrapper and
 * the passport, while fromXML restores only the four scalar attributes, so equipment, pollutants
 * and passport have to be set by other code. clone gives a copy with id 0 and its own list of
 * cloned pollutants.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.qualifiers.CleaningEquipment;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Основной паспорт ГОУ.
 * @see GasCleaning
 */
public class GasCleaningDetails extends BaseDirtyMarker implements GasCleaning, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Список загрязнителей.
	 */
	private List<CleaningPollutant> pollutants;
	/**
	 * Вид оборудования.
	 */
	private CleaningEquipment cleaningEquipment;
	/**
	 * Время работы в году.
	 */
	private int workTime;
	/**
	 * Время работы эквивалентное полной мощности,
	 */
	private int workTimeEq;
	/**
	 * Эффективность оборудования.
	 */
	private double kpd;
	/**
	 * Идентификатор  ГПУ.
	 */
	private long id;
	
	/**
	 * Номер паспорта ГОУ.
	 */
	private String numPassport;
	
	/**
	 * Паспорт газоочистной установки.
	 */
	private PassportGou passport;
	
	public GasCleaningDetails(long id) {
		this.id = id;
	}

	/**
	 * @see weldalin.ecosafe.air.inventory.GasCleaning#addPollutant(CleaningPollutant)
	 */
	public void addPollutant(CleaningPollutant poll) {
		// The list is created on the first add, so until then getCleaningPollutants returns null.
		if ( pollutants == null ) 
			pollutants = new ArrayList<CleaningPollutant>();
		pollutants.add(poll);
	}
	
	public CleaningEquipment getCleaningEquipment() { return cleaningEquipment; }
	
	public void setCleaningEquipment(CleaningEquipment ce) {
		cleaningEquipment = ce;
	}
	
	/**
	 * @see weldalin.ecosafe.air.inventory.GasCleaning#getCleaningPollutants()
	 */
	public List<CleaningPollutant> getCleaningPollutants() {
		// Returns the held list itself, or null if it was never created or set, so a caller's
		// changes alter this object.
		return pollutants;
	}
	public void setCleaningPollutants(List<CleaningPollutant> pollutants) {
		// Stores the given list, not a copy, so later addPollutant calls append to the caller's
		// list.
		this.pollutants = pollutants;
	}
	
	public long getId() { return id; }
	public void setId(long newId) { id = newId; }
	
	public double getKpd() { return kpd; }
	public void setKpd(double value) { kpd = value; }
	
	public int getWorkTime() {	return workTime; }
	public void setWorkTime(int value) { workTime = value; }
	
	public int getWorkTimeEq() { return workTimeEq; }
	public void setWorkTimeEq(int value) { workTimeEq = value; }
	
	/**
	 * Копия с нулевым идентификатором и клонированными загрязнителями.
	 */
	public Object clone() {
		Object newObj = null;
		try {
			// super.clone copies fields shallowly, so cleaningEquipment and passport stay shared
			// with the original and only the pollutant list is rebuilt.
			newObj = super.clone();
			((GasCleaningDetails)newObj).id = 0L;
			// В новом объекте будет свой список загрязнений
			// с клонированными элементами.
			((GasCleaningDetails)newObj).pollutants = new ArrayList<CleaningPollutant>();
			// The copy always gets a non-null list, which is empty when the original's list was
			// null.
			if ( pollutants != null ) {
				for ( CleaningPollutant poll : pollutants ) {
					((GasCleaningDetails)newObj).pollutants.add((CleaningPollutant)poll.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the exception is only printed and null is returned.
			e.printStackTrace();
		}
		return newObj;
	}
	
	public CleaningPollutant getPollutant(int code) {
		if ( pollutants != null ) {
			// Linear search that returns the first pollutant with a matching code, or null when
			// the list is null or nothing matches.
			for ( CleaningPollutant p : pollutants ) {
				if ( p.getCode() == code ) {
					return p;
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return cleaningEquipment!=null ? cleaningEquipment.getName() : "";
	}
	
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(GasCleaning.CLEANING_TAG);
		xml.append(' ');
		// The id is always written, but time, timeEq and kpd only when they are positive, so zero
		// values leave no attribute.
		xml.append( XMLCoder.field2Xml( "id", Long.valueOf(id)) );
		if ( workTime > 0 )
			xml.append( XMLCoder.field2Xml("time", Integer.valueOf(workTime)) );
		if ( workTimeEq > 0 )
			xml.append( XMLCoder.field2Xml("timeEq", Integer.valueOf(workTimeEq)) );
		if ( kpd > 0 )
			xml.append( XMLCoder.field2Xml("kpd", Double.valueOf(kpd)) );
		xml.append(XMLCoder.field2Xml("numPassport", numPassport));
		xml.append('>');

		if ( cleaningEquipment != null )
			cleaningEquipment.toXML(xml);
		// The wrapper is written only for a non-empty list, so an empty list and null give the
		// same XML.
		if ( pollutants != null && pollutants.size() > 0 ) {
			xml.append('<');
			xml.append("pollutants");
			xml.append('>'); 
			for ( CleaningPollutant p : pollutants ) {
				p.toXML(xml);
			}
			xml.append("</");
			xml.append("pollutants");
			xml.append('>');
		}
		if ( passport != null )
			passport.toXML(xml);
		
		xml.append("</");
		xml.append(GasCleaning.CLEANING_TAG);
		xml.append('>');
	}
	
	public void fromXML(Attributes attributes){
		// Only attributes are read here, and the id is not, so it keeps its constructor value. An
		// absent attribute comes back from SAX as null.
		workTime = Utilities.parseInt(attributes.getValue("time"));
		workTimeEq = Utilities.parseInt(attributes.getValue("timeEq"));
		kpd = Utilities.parseDouble(attributes.getValue("kpd"));
		numPassport = attributes.getValue("numPassport");
	}
	
	public String getNumPassport() { return numPassport; }
	
	public void setNumPassport(String value) { numPassport = value; }
	
	public PassportGou getPassport() { return passport; }
	
	public void setPassport(PassportGou passportGou) {	passport = passportGou; }
}
