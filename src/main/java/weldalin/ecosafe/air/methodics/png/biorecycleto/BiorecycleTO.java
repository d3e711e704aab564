/*
 * Calculates CH4 and N2O emissions for biological processing of solid waste from a list of DopInfo
 * components. Components arrive through addItem and get their coefficients from KEF through
 * getKEF. calc sums mass times coefficient per gas, scales the result, and stores it with setECH4
 * and setEN2O. It then adds the derived yearly emission to the inherited pollutant list. toXML and
 * fromXML carry the precision and the recovered CH4 value, and toXML also appends each component's
 * own XML.
 */
package weldalin.ecosafe.air.methodics.png.biorecycleto;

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

public class BiorecycleTO extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;

	public static final String TAG = "Biorecycleto";

	public static final int CODE_METHODICS = 99;
	
	private static final String TITLE = "Расчет выбросов ПГ при биологической переработке твердых отходов"; 

	public final static int[] GAS_LIST = { CODE_CH4, CODE_N2O };

	public final static String[] RECYCLETYPE_NAME = { "Компостирование", "Анаэробное сбраживание в биогазовых установках" };
	public final static String[] WEIGHT_NAME = { "сухой", "сырой" };

	/**
	 * The first index picks the coefficient kind: 0 is the CH4 factor copied to EF and 1 is the
	 * N2O factor copied to W. The second and third indexes come from the item's getInd1 and
	 * getInd2, and each must be 0 or 1. For example, ind1=1 and ind2=0 give EF=2 and W=0.
	 */
	public final static double[][][] KEF = { { { 10, 4 }, { 2, 1 } }, { { 0.6, 0.3 }, { 0, 0 } } };

	private List<DopInfo> compList;

	/**
	 * Stored and returned by the accessors only; calc does not read it, and toXML does not write
	 * it.
	 */
	private int recycleType;

	private double rCH4;

	public BiorecycleTO(long id) {
		super(id);
	}

	public BiorecycleTO(long id, int id_sector) {
		super(id, id_sector);
	}

	public BiorecycleTO() {
		super(0);
	}

	/** methodics code */
	public int getCode() {
		return CODE_METHODICS;
	}

	/** get methodics title */
	public String getTitle() {
		return TITLE;
	}

	/** return XML representation of object */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("precision",new Integer(getPrecision())));
		xml.append(field2Xml("rch4", new Double(getRCH4())));
		xml.append('>');
		for (DopInfo comp : getCompList()) {
			xml.append(comp.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}
	
	/**
	 * Установление значений после обработки xml
	 */
	public void fromXML(Attributes attr){
		// Only the attributes are read here, so the component list must be filled separately, one
		// entry per addItem call.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));		
		setRCH4(XMLCoder.getAttrDoubleValue(attr, "rch4"));
	}

	public List<DopInfo> getCompList() {
		// Created lazily, so callers never get null even before any component is added.
		if (compList == null)
			compList = new ArrayList<DopInfo>();
		return compList;
	}

	/**
	 * Each gas total is the sum over components of M times its coefficient, divided by 1000. CH4
	 * then has rCH4 subtracted. For example, one item with M=5, EF=10 and W=0.6 gives CH4 =
	 * 50/1000 - rCH4 = 0.05 - rCH4 and N2O = 3/1000 = 0.003. With an empty list, CH4 is -rCH4.
	 */
	public void calc(Map<Object, Object> data) throws CalcException {
		super.calc(data);

		ScaleDouble emFactorCH4 = getSD(0);
		ScaleDouble emFactorN2O = getSD(0);
		for (DopInfo it : getCompList()) {
			emFactorCH4 = emFactorCH4.add(it.getM().mul(it.getEF()));
			emFactorN2O = emFactorN2O.add(it.getM().mul(it.getW()));
		}
		emFactorCH4 = emFactorCH4.div(1000); // т. к. EF в кг/(т*год) получим М
												// в тоннах
		emFactorCH4 = emFactorCH4.sub(getRCH4());

		emFactorN2O = emFactorN2O.div(1000); // т. к. EF в гр/(т*год) получим М
												// в тоннах
		setECH4(emFactorCH4);
		setEN2O(emFactorN2O);

		// записываем в пылегазовые выбросы
		IPollutant poll = DustPollutants.getPollutant(BiorecycleTO.CODE_CH4);
		// The lookup depends on the list entry being equal to the pollutant returned for the gas
		// code. When no entry is found, a new PollutantAir is added. Otherwise, the emission is
		// added to the entry's existing value, so repeated calc calls keep accumulating.
		int ind = getPollutants().indexOf(poll);
		IPollutantAir pollutant;
		if (ind < 0) {
			pollutant = new PollutantAir(BiorecycleTO.CODE_CH4, PG_CH4.getName());
			pollutant.setEmissionY(getECH4D() * 1000);
			getPollutants().add(pollutant);
		} else {
			pollutant = getPollutants().get(ind);
			pollutant.setEmissionY(pollutant.getEmissionY() + getECH4D() * 1000);
		}

		poll = DustPollutants.getPollutant(BiorecycleTO.CODE_N2O);
		ind = getPollutants().indexOf(poll);
		if (ind < 0) {
			pollutant = new PollutantAir(BiorecycleTO.CODE_N2O, PG_N2O.getName());
			pollutant.setEmissionY(getEN2OD() * 1000);
			getPollutants().add(pollutant);
		} else {
			pollutant = getPollutants().get(ind);
			pollutant.setEmissionY(pollutant.getEmissionY() + getEN2OD() * 1000);
		}

		setDirty();
	}

	public Class getCalcClass() {
		// Returns no calculation class for this methodics.
		return null;
	}

	public void addItem(Object it) {
		// Objects that are not DopInfo are ignored without any error.
		if (it instanceof DopInfo)
			getCompList().add((DopInfo) it);
	}

	public void setRecycleType(int ind) {
		recycleType = ind;
	}

	public int isRecycleType() {
		return recycleType;
	}

	public void setRCH4(double coef) {
		rCH4 = coef;
	}

	public double getRCH4() {
		return rCH4;
	}

	/**
	 *  Values are updated in DopInfo
	 * */
	public void getKEF(DopInfo item) {
		// Throws ArrayIndexOutOfBoundsException if either item index is outside 0..1.
		item.setEF(KEF[0][item.getInd1()][item.getInd2()]);
		item.setW(KEF[1][item.getInd1()][item.getInd2()]);
	}
	
	public String getDesc() {		
		return toString();
	}

	public int[] getGazList() {		
		return GAS_LIST;
	}
}
