/*
 * Calculates CO2 emissions from aviation fuel as the sum over fuel components of mass times
 * emission factor, and adds that total to the CO2 pollutant entry. Components and their parts
 * share one flat list, fullcompList, where index 0 marks a component and any other index names the
 * parent whose num equals it. compList and partMap are built lazily from that flat list, and
 * getFullList flattens them back into it while the object is dirty. In mode 1 a component's mass
 * comes from its parts; in mode 0 it is taken as entered.
 */
package weldalin.ecosafe.air.methodics.png.avia;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Расчет выбросов СО2 от авиационного транспорта
 */
public class Avia extends AbstractPGMethodics	{
	private static final long serialVersionUID = 1L;
	public static final String	TAG	= "Avia";
	
	public static final int CODE_METHODICS = 93;
	private static final String TITLE = "Расчет выбросов ПГ от авиационного транспорта";
	
	public static final int[] GAS_LIST = new int[] {
		CODE_CO2
	};

	/**
	 * Calculation mode: 0 uses each component's own mass, 1 derives it from the component's parts
	 * in calc.
	 */
	private int prType = 0;
	
	private List<DopInfo> fullcompList = new ArrayList<DopInfo>();

	private List<DopInfo> compList;	
	private HashMap<Integer, List<DopInfo>> partMap;
	
	public Avia(long nppp){
		super(nppp);
	}

	public Avia(long nppp, int nzp_user)	{
		super(nppp, nzp_user);
	}

	public Avia()	{
		super(0l);
	}

	public int getCode()	{
		return CODE_METHODICS;
	}

	public String getTitle()	{
		return TITLE;
	}

	public String toXML()	{
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("prtype", getPrType()));	// Вид расчета
		xml.append(field2Xml("precision", getPrecision()));
		xml.append('>');
		for (DopInfo comp : getFullList())	{
			xml.append(comp.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr)	{
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
	}

	/**
	 * @return the prType
	 */
	public int getPrType() {
		return prType;
	}

	/**
	 * @param prType the prType to set
	 */
	public void setPrType(int prType) {
		// With an empty list only the mode is stored; otherwise switching to 0 copies W into M,
		// and any other value copies M into W, on each component.
		if (fullcompList.size() != 0){
			if (prType == 0){
				for (DopInfo info: getCompList()){
					info.setM(info.getW());
				}
			} else {
				for (DopInfo info: getCompList()){
					info.setW(info.getM());
				}
			}
		}
		
		this.prType = prType;
	}
	
	/**
	 * @return the full list of components and their parts
	 */
	public List<DopInfo> getFullList() {
		// Rebuild only when dirty: components first with index 0, then each part list stamped with
		// its map key, so the flat list can later be split back by index.
		if (isDirty()) {
			fullcompList.clear();
			if (compList != null) {
				for (DopInfo item : compList) {
					item.setIndex(0);
					fullcompList.add(item);
				}
			}
			for (int index : getPartMap().keySet()) {
				for (DopInfo item : getPartMap().get(index)) {
					item.setIndex(index);
					fullcompList.add(item);
				}
			}
		}
		return fullcompList;
	}
	
	/**
	 * @return the compList
	 */
	public List<DopInfo> getCompList() {
		if (compList == null) {
			compList = new ArrayList<DopInfo>();
			for (DopInfo item : fullcompList) {
				if (item.getIndex() == 0) {
					compList.add(item);
				}
			}
		}
		return compList;
	}
	
	private Map<Integer, List<DopInfo>> getPartMap()	{
		if (partMap == null) {
			partMap = new HashMap<Integer, List<DopInfo>>();
			for (DopInfo item : fullcompList) {
				if (item.getIndex() != 0) {
					getPartList(item.getIndex()).add(item);
				}
			}
		}
		return partMap;
	}

	/**
	 * One more than the largest component num, so a new part group gets an unused key; nums 0, 2
	 * and 5 give 6, and no components give 1.
	 */
	public int getMaxPartIndex() {
		int index = 0;
		for (DopInfo info : getCompList()) {
			if (info.getNum() > index) {
				index = info.getNum();
			}
		}
		return index + 1;
	}
	
	public List<DopInfo> getPartList(DopInfo fuel)	{
		// A component with num 0 has no part group yet and is given the next free number; this
		// lookup does not create the list, unlike getPartList(int).
		if (fuel.getNum() == 0) {
			fuel.setNum(getMaxPartIndex());
		}
		return getPartMap().get(fuel.getNum());
	}
	
	public List<DopInfo> getPartList(int index)	{
		if (getPartMap().get(index) == null) {
			List<DopInfo> partList = new ArrayList<DopInfo>(); 
			getPartMap().put(index, partList);
		}
		return getPartMap().get(index);
	}
	
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		boolean change = false;
		ScaleDouble total = getSD(0.0);

		if (getCompList() != null) {
			for (DopInfo fuel : getCompList()) {
				if (getPrType() == 1) {
					ScaleDouble partMass = getSD(0.0);
					// Mass is the sum of volume times density over the parts: parts of 2 × 0.8 and
					// 1 × 0.75 give 2.35; a component with num 0 keeps its entered mass.
					if (fuel.getNum() != 0) {
						for (DopInfo part : getPartList(fuel.getNum())) {
							partMass = partMass.add(part.getV().mul(part.getRho()));
						}
						fuel.setM(partMass);
					}
				}
				
				// Each component adds M × EF, e.g. 2.35 × 3.15 = 7.4025.
				total = total.add(fuel.getM().mul(fuel.getEF()));				
			}
			
			// The dirty flag changes only when the total differs from the stored value; the
			// pollutant list always gets the total, since calc starts with an empty list.
			change = !getECO2().equals(total);
			setECO2(total);
		}

		{
			IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
			// The total is added to an existing CO2 entry, or a new entry is created when none is
			// present.
			int index = getPollutants().indexOf(poll);
			if (index < 0) {
				IPollutantAir pollutant = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
				pollutant.setEmissionY(getECO2D());
				getPollutants().add(pollutant);
			} else {
				IPollutantAir pollutant = getPollutants().get(index);
				pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
			}
			if (change)
				setDirty();
		}
	}
	
	@Override
	public Class getCalcClass() {
		return null;
	}

	
	public void addItem(Object item) {
		// Only DopInfo items are kept; anything else is ignored.
		if (item instanceof DopInfo) {
			getFullList().add((DopInfo) item);
		}
	}
	
	public String getDesc() {
		return toString();
	}
	
	public int[] getGazList() {
		return GAS_LIST;
	}

}
