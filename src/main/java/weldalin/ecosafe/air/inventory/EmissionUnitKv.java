/*
 * Carries one unit's id with its work modes and pollutants and writes them as an emission-unit-q
 * element, nesting pollutants and workmodes blocks only when the matching list is non-empty. clone
 * deep-copies both lists so that the copy can be edited without touching the source.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;
import weldalin.common.air.IPollutantAir;

import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

public class EmissionUnitKv implements XMLWriten, Cloneable {

	public static final String EMISSIONS_TAG = "emission-units-q";
	public static final String EMISSION_TAG = "emission-unit-q";
	private long id;
	private List<WorkMode> workModes;
	private List<IPollutantAir> pollutants;

	public EmissionUnitKv(long id) {
		super();
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List<WorkMode> getWorkModes() {
		return workModes;
	}

	/**
	 * Unlike EmissionUnitDetails.setWorkModes, this stores the list without linking the modes back
	 * to an owner.
	 */
	public void setWorkModes(List<WorkMode> workModes) {
		this.workModes = workModes;
	}

	public List<IPollutantAir> getPollutants() {
		return pollutants;
	}

	public void setPollutants(List<IPollutantAir> pollutants) {
		this.pollutants = pollutants;
	}

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(EMISSION_TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("id", id));

		xml.append(">");

		// A null or empty list produces no pollutants element at all.
		if (getPollutants() != null && getPollutants().size() > 0) {
			xml.append('<');
			xml.append("pollutants");
			xml.append('>');
			for (IPollutantAir p : getPollutants())
				p.toXML(xml);
			xml.append("</");
			xml.append("pollutants");
			xml.append('>');
		}
		if (workModes != null && workModes.size() > 0) {
			xml.append('<');
			xml.append("workmodes");
			xml.append('>');
			for (WorkMode wm : workModes) {
				wm.toXML(xml);
			}
			xml.append("</");
			xml.append("workmodes");
			xml.append('>');
		}
		xml.append("</");
		xml.append(EMISSION_TAG);
		xml.append('>');
	}
	
	@Override
	public EmissionUnitKv clone() throws CloneNotSupportedException {
		// super.clone copies the id and the list references. Each non-null list is then replaced
		// by a list of element clones, while a null list stays null in the copy.
		EmissionUnitKv obj = (EmissionUnitKv) super.clone();
				
		if (getWorkModes() != null) {
			List<WorkMode> listWork = new ArrayList<WorkMode>();
			for (WorkMode workMode : getWorkModes()) {
				listWork.add(workMode.clone());
			}
			obj.setWorkModes(listWork);
		}
		
		if (getPollutants() != null) {
			List<IPollutantAir> listPoll = new ArrayList<IPollutantAir>();  
	        for (IPollutantAir poll : getPollutants()) {
	        		listPoll.add((IPollutantAir) poll.clone());
	        }
	        obj.setPollutants(listPoll);
		}
        
		return obj;
	}
}
