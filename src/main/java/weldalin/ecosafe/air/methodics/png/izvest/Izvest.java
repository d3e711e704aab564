/*
 * Computes the annual CO2 emission of lime production for one of two production types held in
 * prType. The M and F accessors read and write a separate pair of fields for each type, so
 * setPrType has to be called before them. Input items are DopInfo entries split into list1 (num 0)
 * and list2 (num 1) and merged into fullList. calc sums over the list of the active type, stores
 * the result with setECO2 and adds it to the CO2 entry in getPollutants().
 */
package weldalin.ecosafe.air.methodics.png.izvest;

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

/**
 * Расчет выбросов ПГ от производства извести
 */
public class Izvest extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "Izvest";
	/**
	 * Код методики
	 */
	public static final int CODE_METHODICS = 83;

	/**
	 * Наименование методики
	 */
	private static final String TITLE = "Расчет выбросов ПГ от производства извести";
	
	/**
	 * Массив кодов ПГ
	 */
	public static final int[] GAS_LIST = {
		CODE_CO2
	};	
	

	/**
	 * Тип производства: 1 или 2
	 */
	private int prType = 1;
	
	private int ei;

	/**
	 * fullList holds the merged items and is what toXML writes. list1 and list2 stay null until
	 * their getters build them from it, and while one is null, getFullList keeps the matching
	 * items from its previous content.
	 */
	private List<DopInfo> fullList = new ArrayList<DopInfo>();
	private List<DopInfo> list1;
	private List<DopInfo> list2;
	
	/**
	 * Объем годового выпуска для типа производства 1
	 */
	private ScaleDouble m;
	/**
	 * Доля для типа производства 1
	 */
	private ScaleDouble f;

	/**
	 * Объем для типа производства 2
	 */
	private ScaleDouble m1;
	/**
	 * Доля для типа производства 2
	 */
	private ScaleDouble f1;
	
	public Izvest(long scaleId) {
		super(scaleId);
	}
	public Izvest(long scaleId, int precision) {
		super(scaleId, precision);
	}

	/**
	 * Delegates with scale id 0.
	 */
	public Izvest() {
		this(0);
	}


	@Override
	public int getCode() {
		return CODE_METHODICS;
	}

	
	@Override
	public String getTitle() {
		return TITLE;
	}
	

	/**
	 * Any prType other than 1 selects the type-2 fields m1/f1, and a field that is still null is
	 * created as zero on first read.
	 */
	public ScaleDouble getM() {
		if (prType == 1) {
			if (m == null) {
				m = getSD(0.0);
			}
			return m;
		}
		else {
			if (m1 == null) {
				m1 = getSD(0.0);
			}
			return m1;
		}
	}
	public double getMD() {
		return getM().doubleValue();
	}

	public void setM(ScaleDouble m) {
		if (prType == 1)
			this.m = m;
		else this.m1 = m;
	}
	public void setM(double value) {
		setM(getSD(value));
	}

	
	public ScaleDouble getF() {
		if (prType == 1) {
			if (f == null) {
				f = getSD(0.0);
			}
			return f;
		}
		else {
			if (f1 == null) {
				f1 = getSD(0.0);
			}
			return f1;
		}

	}
	public double getFD() {
		return getF().doubleValue();
	}
	public void setF(ScaleDouble f) {
		if (prType == 1) this.f = f;
		else this.f1 = f;
	}
	public void setF(double value) {
		setF(getSD(value));
	}

	@Override
	public String toXML() {
		// All four raw fields are written whatever prType is, so the values for both types are
		// kept in the XML. Items follow as child elements taken from getFullList, which may
		// rebuild it first.
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		
		xml.append(field2Xml("prtype", prType));
		xml.append(field2Xml("m", m));
		xml.append(field2Xml("f", f));
		xml.append(field2Xml("m1", m1));
		xml.append(field2Xml("f1", f1));

		xml.append(field2Xml("precision", getPrecision()));
		xml.append('>');

		for (DopInfo comp: getFullList()) {
			xml.append(comp.toXML());
		}
		
		xml.append("</" + getClass().getName() + ">");
		
		return xml.toString();
	}
	
	
	@Override
	public void fromXML(Attributes attr) {
		// Precision is set before the getSD calls below create the four values. Only attributes
		// are read here, not items.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		
		prType = XMLCoder.getAttrIntValue(attr, "prtype");

		f = getSD(XMLCoder.getAttrDoubleValue(attr, "f"));
		m = getSD(XMLCoder.getAttrDoubleValue(attr, "m"));
		f1 = getSD(XMLCoder.getAttrDoubleValue(attr, "f1"));
		m1 = getSD(XMLCoder.getAttrDoubleValue(attr, "m1"));
	}

	/**
	 * Объединение информации о
	 * потреблении материальных ресурсов
	 * внесенной в массивы list<i></i>
	 * 
	 * @return список DopInfo
	 */
	public List<DopInfo> getFullList() {
		// On a rebuild, each split list that has been created replaces the old items of its group,
		// and its items are renumbered 0 or 1. Items whose num is neither 0 nor 1 are dropped.
		if (isDirty()) {
			List<DopInfo> old = new ArrayList<DopInfo>(fullList);
			fullList.clear();
			if (list1 != null) {
				for (DopInfo item: list1) {
					item.setNum(0);
					fullList.add(item);
				}
			}
			else {
				for (DopInfo item: old) {
					if (item.getNum()==0) fullList.add(item);
				}
			}
			if (list2 != null) {
				for (DopInfo item: list2) {
					item.setNum(1);
					fullList.add(item);
				}
			}
			else {
				for (DopInfo item: old) {
					if (item.getNum()==1) fullList.add(item);
				}
			}
		}
		return fullList;
	}

	

	/**
	 * @return the list1
	 */
	public List<DopInfo> getList1() {
		
		// Built once from fullList, so items added to fullList later do not appear here.
		if (list1 == null) {
			list1 = new ArrayList<DopInfo>();
			for (DopInfo item: fullList) {
				if (item.getNum()==0) list1.add(item);
			}
		}
		return list1;
	}
	/**
	 * @return the list2
	 */
	public List<DopInfo> getList2() {
		if (list2 == null) {
			list2 = new ArrayList<DopInfo>();
			for (DopInfo item: fullList) {
				if (item.getNum()==1) list2.add(item);
			}
			// With no type-2 items yet, two default oxides are seeded with only a name and an EF
			// value.
			if (list2.size() == 0) {
				DopInfo item = new DopInfo();
				item.setName("Оксид кальция CaO");
				item.setEF(0.785);

				list2.add(item);
				item = new DopInfo();
				item.setName("Оксид магния MgO");
				item.setEF(1.092);
				list2.add(item);

			}
		}
		return list2;
	}
	

	
	
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		
		ScaleDouble pco2 = getSD(0.0);

		ScaleDouble pco21 = getSD(0.0);
		ScaleDouble dopCo2 = getSD(0.0);
		
		// Type 1 takes the sum of item M·EF·F minus the sum of M·EF·W·(1−F), where M and F are the
		// object's own values. Type 2 adds F·M_item·EF and M·W·EF. For example, M=100, F=0.5 and
		// one item with M 10, W 0.1 and EF 0.785 give 3.925 + 7.85 = 11.775. Any other prType
		// matches no case and does not call setECO2.
		switch (prType) {
		case 1:
			for (DopInfo item: getList1()) {
				dopCo2 = dopCo2.add(item.getM().mul(item.getEF().mul(item.getF())));
				pco21 = pco21.add(getM().mul(item.getEF().mul(item.getW().mul(getSD(1.0).sub(getF())))));
			}
	
			pco2 = dopCo2.sub(pco21);
			
			setECO2(pco2);
			
			break;
		case 2:
			
			for (DopInfo item: getList2()) {
				dopCo2 = dopCo2.add(getF().mul(item.getM().mul(item.getEF())));
				pco21 = pco21.add(getM().mul(item.getW().mul(item.getEF())));
			}
			pco2 = dopCo2.add(pco21);

			setECO2(pco2);
			
			break;
		}

		// Добавляем ПГ в массив ПГ выбросов
		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
		// If CO2 is not yet in the pollutant list, a new entry gets this emission. Otherwise the
		// emission is added to the existing annual value, so repeated calc calls accumulate.
		int index = getPollutants().indexOf(poll);
		if (index < 0) {
			IPollutantAir pollutant = new PollutantAir(CODE_CO2, PG_CO2.getName());
			pollutant.setEmissionY(getECO2D());
			getPollutants().add(pollutant);
		}
		else {
			IPollutantAir pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
		}
				
		// setDirty is called last, and getFullList rebuilds only while isDirty() holds.
		setDirty();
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
		this.prType = prType;
	}

	@Override
	public Class getCalcClass() {
		return null;
	}
	@Override
	public void addItem(Object object) {
		if (object instanceof DopInfo) {
			// Goes through getFullList, so the list may be rebuilt before the item is appended.
			// The item keeps its own num.
			getFullList().add((DopInfo)object);
		}
	}

	@Override
	public String getDesc() {
		return toString();
	}
	
	
	@Override
	public int[] getGazList() {
		return GAS_LIST;
	}	
	
}
