/*
 * Greenhouse gas methodic for coke production that computes a CO2 emission from two
 * mass-times-coefficient terms plus two lists of DopInfo items. Items are held both as one
 * combined list and as two split lists, tagged by num 0 for comp and 1 for prod. getFullList
 * rebuilds the combined list from the split lists when dirty, while getCompList and getProdList
 * split the combined list once, on first request. Scalar inputs and precision travel as XML
 * attributes and items as nested elements; calc then adds its result to the pollutant list.
 */
package weldalin.ecosafe.air.methodics.png.koks;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Koks extends AbstractPGMethodics{
	private static final long serialVersionUID = 1L;

	public static final String TAG = "Koks";

	public static final int CODE_METHODICS = 81;
	
	private static final String TITLE = "Расчет выбросов ПГ при производстве кокса";

	public static final int[] GAS_LIST = new int[] {CODE_CO2};

	private List<DopInfo> compList, prodList;
	
	/**
	 * Inputs for the two terms: massa*cons on the comp side and massa1*cons1 on the prod side.
	 * Each getter substitutes a zero from getSD while the field is unset.
	 */
	private ScaleDouble massa, massa1, cons, cons1;
	
		
	public ScaleDouble getMassa() {
		if( massa == null){
			massa = getSD(0d);
		}
		return massa;
	}


	public double getMassaD() {
		return getMassa().doubleValue();
	}


	public void setMassa(ScaleDouble tv) {
		this.massa = tv;
	}
	
	public void setMassa(double tv) {
		massa = getSD(tv);
	}

	public ScaleDouble getMassa1() {
		if( massa1 == null){
			massa1 = getSD(0d);
		}
		return massa1;
	}


	public double getMassa1D() {
		return getMassa1().doubleValue();
	}


	public void setMassa1(ScaleDouble tv) {
		this.massa1 = tv;
	}
	
	public void setMassa1(double tv) {
		this.massa1 = getSD(tv);
	}

	
	public ScaleDouble getCons() {
		if( cons == null){
			cons = getSD(0d);
		}
		return cons;
	}


	public double getConsD() {
		return getCons().doubleValue();
	}


	public void setCons(ScaleDouble tv) {
		this.cons = tv;
	}
	
	public void setCons(double tv) {
		cons = getSD(tv);
	}

	public ScaleDouble getCons1() {
		if( cons1 == null){
			cons1 = getSD(0d);
		}
		return cons1;
	}


	public double getCons1D() {
		return getCons1().doubleValue();
	}


	public void setCons1(ScaleDouble tv) {
		this.cons1 = tv;
	}
	
	public void setCons1(double tv) {
		cons1 = getSD(tv);
	}

	/**
	 * Combined item list. addItem appends here, and each item's num tag decides which split list
	 * it lands in when that list is first built.
	 */
	private List<DopInfo> secondList = new ArrayList<DopInfo>();

	public Koks(long id) {
		super(id);
	}

	public Koks(long id, int version) {
		super(id, version);
	}

	public Koks() {
		super(0L);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}
	
	/**
	 * Scalar fields become attributes of an element named after the class. The nested items come
	 * from getFullList, so a dirty object is re-merged before it is written.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("massa", getMassa()));
		xml.append(field2Xml("cons", getCons()));
		xml.append(field2Xml("massa1", getMassa1()));
		xml.append(field2Xml("cons1", getCons1()));
		xml.append(field2Xml("precision", getPrecision()));
		xml.append('>');
		for (DopInfo comp : getFullList()) {
			xml.append(comp.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setMassa(XMLCoder.getAttrDoubleValue(attr, "massa"));
		setCons(XMLCoder.getAttrDoubleValue(attr, "cons"));
		setMassa1(XMLCoder.getAttrDoubleValue(attr, "massa1"));
		setCons1(XMLCoder.getAttrDoubleValue(attr, "cons1"));
	}

	
	/**
	 * When dirty, clears the combined list and refills it with the comp items tagged 0, followed
	 * by the prod items tagged 1. Otherwise the list is returned unchanged.
	 */
	public List<DopInfo> getFullList() {
		if (isDirty()) {
			secondList.clear();
			for (DopInfo it : compList) {
				it.setNum(0);
				secondList.add(it);
			}
			for (DopInfo it : prodList) {
				it.setNum(1);
				secondList.add(it);
			}
		}
		return secondList;
	}

	/**
	 * Built only once, from the combined list entries with num 0; items added to the combined list
	 * after this list exists do not appear in it.
	 */
	public List<DopInfo> getCompList() {
		if (compList == null) {
			compList = new ArrayList<DopInfo>();
			for (DopInfo c : secondList) {
				if (c.getNum() == 0) {
					compList.add(c);
				}
			}
		}
		return compList;
	}

	/**
	 * Same one-time split as getCompList, but it selects the entries tagged 1.
	 */
	public List<DopInfo> getProdList() {
		if (prodList == null) {
			prodList = new ArrayList<DopInfo>();
			for (DopInfo c : secondList) {
				if (c.getNum() == 1) {
					prodList.add(c);
				}
			}
		}
		return prodList;
	}
	
	@Override
	public void calc(Map<Object, Object> map) throws CalcException {
		// ECO2 = (massa*cons + sum of comp M*K - massa1*cons1 - sum of prod M*K) * 3.664. For
		// example, 10*0.8 + 2*0.5 = 9; subtracting 5*0.9 leaves 4.5, and 4.5 times 3.664 gives
		// 16.488.
		super.calc(map);
		ScaleDouble master = getMassa().mul(getCons());  
		ScaleDouble master1 = getMassa1().mul(getCons1());   
		
		for (DopInfo e : getCompList()) {
			master = master.add(e.getM().mul(e.getK()));
		}				
		for (DopInfo e : getProdList()) {
			master1 = master1.add(e.getM().mul(e.getK()));
		}
		setECO2(master.sub(master1));
		setECO2( getECO2().mul(3.664));
		
		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
		int p = getPollutants().indexOf(poll);
		// If a CO2 pollutant is already listed, this result is added to its yearly emission, so
		// repeated calls accumulate. Otherwise a new entry carrying the result is appended.
		if( p < 0){
			IPollutantAir pa = new PollutantAir(CODE_CO2, PG_CO2.getName());
			pa.setEmissionY(getECO2D());
			getPollutants().add(pa);
		} else{
			IPollutantAir pa = getPollutants().get(p);
			pa.setEmissionY(pa.getEmissionY() + getECO2D());
		}
		// Marks the object dirty so the next getFullList re-merges the split lists.
		setDirty();
	}
	
	

	@Override
	public Class getCalcClass() {
		return null;
	}

	/**
	 * Objects that are not DopInfo are ignored; accepted items join the combined list.
	 */
	public void addItem(Object item) {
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
