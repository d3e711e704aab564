/*
 * Computes greenhouse-gas emissions from waste incineration as a CO2 total and an N2O total, and
 * adds them to the pollutant list. Each waste entry is a parent DopInfo, added through addItem,
 * that holds child records. initListRecords and updateRecord fill a record's W, F, V, K and T1
 * from table22_1 and fixed defaults unless a value was entered by hand. calc sums each entry's
 * carbon and N2O terms, stores the results on records, parents and the methodics, then calls
 * setDirty. toXML writes the precision and every entry.
 */
package weldalin.ecosafe.air.methodics.png.incineration;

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
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;

public class Incineration extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;
	public static final String TAG = Incineration.class.getSimpleName();

	public static final int CODE_METHODICS = 100;

	private static final String TITLE = "Расчет выбросов ПГ при сжигании отходов";

	public static final int[] GAS_LIST = new int[] {CODE_CO2};
	/**
	 * These 0/1/2 values are the parent P codes that calc and initListRecords switch on, in the
	 * same order as WASTE_KIND.
	 */
	public static final int SOLID_ONE = 0, SOLID_MANY = 1, LICUID = 2;
	public static final String[] WASTE_TYPES = new String[] {"ТКО", "Промышленные отходы", "Осадки сточных вод", "Канализационные осадки"};
	public static final String[] WASTE_KIND = new String[] {"Однокомпонентный", "Многокомпонентный", "Жидкий ископаемый"};
	public static final String[] INC_TYPES = new String[] {"Все типы инсинерации", "Печи постоянного и полупостоянного режима", "Печи периодического действия", "Открытого сжигания"};
	public static final String[] WEIGHT_TYPES = new String[] {"Влажный", "Сухой"};

	/**
	 * Cache filled by getFullList; the same list object is cleared and refilled, so a caller
	 * holding it sees each rebuild.
	 */
	private List<DopInfo> fullcompList = new ArrayList<>();

	private int wasteType;



	private List<DopInfo> solidOneList;
	private List<DopInfo> solidManyList;
	private List<DopInfo> licuidList;

	ScaleDouble scaleDouble;




	/**
	 * Created lazily by getWasteList; calc and toXML walk it in insertion order.
	 */
	private ArrayList<DopInfo> wasteList;

	public Incineration(long id) {
		super(id);
	}

	public Incineration(long id, int version) {
		super(id, version);
	}

	public Incineration() {
		super(0L);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("precision", Integer.valueOf(getPrecision())));
		xml.append('>');
		// Entries are written in list order, but fromXML reads back only the precision attribute.
		ListIterator it = getWasteList().listIterator();
		while (it.hasNext()) {
			DopInfo comp = (DopInfo) it.next();
			xml.append(comp.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
	}

	/**
	 * Rebuilds only while isDirty() is true; otherwise the previous contents come back unchanged.
	 * Each component's index is overwritten with the code of the list it came from (0, 1 or 2),
	 * and null lists are skipped.
	 */
	public List<DopInfo> getFullList() {
		if (isDirty()) {
			fullcompList.clear();
			if (solidOneList != null) {
				ListIterator it = solidOneList.listIterator();
				while (it.hasNext()) {
					DopInfo comp = (DopInfo) it.next();
					comp.setIndex(0);
					fullcompList.add(comp);
				}
			}
			if (solidManyList != null) {
				ListIterator it = solidManyList.listIterator();
				while (it.hasNext()) {
					DopInfo comp = (DopInfo) it.next();
					comp.setIndex(1);
					fullcompList.add(comp);
				}
			}
			if (licuidList != null) {
				ListIterator it = licuidList.listIterator();
				while (it.hasNext()) {
					DopInfo comp = (DopInfo) it.next();
					comp.setIndex(2);
					fullcompList.add(comp);
				}
			}
		}
		return fullcompList;
	}

	public List<DopInfo> getWasteList() {
		if (wasteList == null) {
			wasteList = new ArrayList<>();
		}
		return wasteList;
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);

		ScaleDouble eCO2 = getSD(0.0);
		ScaleDouble eN2O = getSD(0.0);
		ListIterator iter = getWasteList().listIterator();
		while (iter.hasNext()) {
			DopInfo parent = (DopInfo) iter.next();

			ScaleDouble e = getSD(0.0);
			ScaleDouble f = getSD(0.0);

			Iterator childs = parent.getChilds().iterator();
			while (childs.hasNext()) {
				DopInfo record = (DopInfo) childs.next();
				// The totals before this record is added, so that subtracting them gives this
				// record's own share.
				ScaleDouble e0 = e;
				ScaleDouble f0 = f;

				switch (parent.getP()) {
				case 0:
					// Single-component solid: M×W×F×V×K, where a Kei other than 0 drops W and a
					// KUei other than 0 drops F. Example: M=10, W=1, F=0.5, V=0.9, K=1 gives 4.5,
					// which becomes 16.5 after ×44/12.
					e = e.add(record.getM().
							mul(parent.getKei() == 0 ? record.getW() : getSD(1.0)).
							mul(parent.getKUei() == 0 ? record.getF() : getSD(1.0)).
							mul(record.getV()).
							mul(record.getK())
							);
					f = f.add(record.getM().mul(record.getT1()));
					break;
				case 1:
					// Multi-component solid: same product, but here a Kei other than 0 drops M
					// instead of W.
					e = e.add(record.getW().
							mul(parent.getKei() == 0 ? record.getM() : getSD(1.0)).
							mul(parent.getKUei() == 0 ? record.getF() : getSD(1.0)).
							mul(record.getV()).
							mul(record.getK())
							);
					f = f.add(record.getM().mul(record.getT1()));
					break;
				case 2:
					// Liquid fuel uses only M×F×K; W, V, Kei and KUei have no effect.
					e = e.add(record.getM().mul(record.getF()).mul(record.getK()));
					f = f.add(record.getM().mul(record.getT1()));
					break;
				}
				// Each record keeps its own share: CO2 in E and N2O in EF, as the report prints them.
				record.setE(e.sub(e0).mul(44).div(12));
				record.setEF(f.sub(f0).div(1000000));
			}
			// carbon to CO2 by molar mass ratio 44/12
			e = e.mul(44).div(12);
			parent.setE(e);
			eCO2 = eCO2.add(e);

			// The N2O sum of M×T1 is scaled down by 10^6, matching the per-record EF above.
			f = f.div(1000000);
			parent.setF(f);
			eN2O = eN2O.add(f);
		}

		setECO2(eCO2);
		setEN2O(eN2O);

		// The yearly emission (total ×1000) is added to an existing CO2 entry, or a new entry is
		// appended if none is found.
		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
		int index = getPollutants().indexOf(poll);
		IPollutantAir pollutant;
		if (index < 0) {
			pollutant = new PollutantAir(CODE_CO2, PG_CO2.getName());
			pollutant.setEmissionY(getECO2D()*1000.);
			getPollutants().add(pollutant);
		} else {
			pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D()*1000.);
		}
		poll = DustPollutants.getPollutant(CODE_N2O);
		index = getPollutants().indexOf(poll);
		if (index < 0) {
			pollutant = new PollutantAir(CODE_N2O, PG_N2O.getName());
			pollutant.setEmissionY(getEN2OD()*1000.);
			getPollutants().add(pollutant);
		} else {
			pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY() + getEN2OD()*1000.);
		}

		// Marks the data changed so the next getFullList call rebuilds.
		setDirty();
	}

	@Override
	public Class getCalcClass() {
		// Returns null, so there is no separate calculation class.
		return null;
	}


	public void addItem(Object item) {
		if (item instanceof DopInfo) {
			getWasteList().add((DopInfo)item);
		}
	}

	public int getWasteType() {
		return wasteType;
	}

	public void setWasteType(int p) {
		this.wasteType = p;
	}


	/**
	 * Only P codes 0 and 2 get a starting record, and only when they have no children; entries
	 * with P code 1 start empty.
	 */
	public void initListRecords(DopInfo parent) {
		switch (parent.getP()) {
		case 0:// Однокомпонентный 
		case 2:// Жидкий ископаемый 
			if (parent.getChilds().size() == 0) {
				DopInfo record = new DopInfo();
				parent.getChilds().add(record);
				updateRecord(parent);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Rows are indexed by parent Ind1 in WASTE_TYPES order. The fifth column replaces K when Ind2
	 * is 3. updateRecord turns a 0 from this table into 1.0, which leaves that factor neutral.
	 */
	private static final double table22_1[][] = {
		// W      F    V   K     K (Ind2 == 3)
		{0,  0, 0,    1, 0.58},
		{0,  0.5 , 0.9,  1,  0},
		{0.06,  0.33, 0,    1,  0},
		{0,  0.8, 	1,   1,  0},
	};

	public void updateRecord(DopInfo parent) {
		Iterator records = parent.getChilds().iterator();
		while (records.hasNext()) {
			DopInfo record = (DopInfo) records.next();
			updateRecord(parent, record);
		}
	}

	/**
	 * A null record means the first child; with no children nothing changes. Example: Ind1=1 with
	 * no manual values gives W 0→1.0, F 0.5, V 0.9, and K 1 (when Ind2 is 3, K 0→1.0).
	 */
	public void updateRecord(DopInfo parent, DopInfo record) {
		if (record == null) {
			if (parent.getChilds().size() > 0) {
				record = parent.getChilds().get(0);
			} else {
				return;
			}
		}

		if (!record.isManualW()) {
			record.setW(table22_1[parent.getInd1()][0], false);
			if (record.getW().doubleValue() == 0) {
				record.setW(1.0, false);
			}
		}
		if (!record.isManualF()) {
			record.setF(table22_1[parent.getInd1()][1], false);
			if (record.getF().doubleValue() == 0) {
				record.setF(1.0, false);
			}
		}
		if (!record.isManualV()) {
			record.setV(table22_1[parent.getInd1()][2], false);
			if (record.getV().doubleValue() == 0) {
				record.setV(1.0, false);
			}
		}
		if (!record.isManualK()) {
			if ((parent.getInd2() == 3)) {
				record.setK(table22_1[parent.getInd1()][4], false);
			} else {
				record.setK(table22_1[parent.getInd1()][3], false);
			}
			if (record.getK().doubleValue() == 0) {
				record.setK(1.0, false);
			}
		}
		// T1 defaults depend on Ind1 and Kei. When Kei does not select the default, the current T1
		// is stored again with the flag true instead of false.
		switch (parent.getInd1()) {
		case 0: //ТКО
			switch (parent.getInd2()) {
			// For ТКО, only Ind2 values 1, 2 and 3 touch T1; any other value leaves it unchanged.
			case 1:
				if (!record.isManualT1()) {
					if (parent.getKei() == 0) {
						record.setT1(50.0, false);
					} else {
						record.setT1(record.getT1(), true);
					}
				}
				break;
			case 2:
				if (!record.isManualT1()) {
					if (parent.getKei() == 0) {
						record.setT1(60.0, false);
					} else {
						record.setT1(record.getT1(), true);
					}
				}
				break;
			case 3:
				if (!record.isManualT1()) {
					// Unlike the other cases, here the default 150 applies when Kei is 1.
					if (parent.getKei() == 1) {
						record.setT1(150.0, false);
					} else {
						record.setT1(record.getT1(), true);
					}
				}
				break;
			}
			break;
		case 1://Промышленные отходы
			if (!record.isManualT1()) {
				if (parent.getKei() == 0) {
					record.setT1(100.0, false);
				} else {
					record.setT1(record.getT1(), true);
				}
			}
			break;
		case 2://Осадки сточных вод
			if (!record.isManualT1()) {
				if (parent.getKei() == 0) {
					record.setT1(450.0, false);
				} else {
					record.setT1(record.getT1(), true);
				}
			}
			break;
		case 3://Канализационные осадки
			// Both Kei branches set a default here: 900 when Kei is 0, otherwise 990.
			if (!record.isManualT1()) {
				if (parent.getKei() == 0) {
					record.setT1(900.0, false);
				} else {
					record.setT1(990.0, false);
				}
			}
			break;
		}

	}


	public String getDesc() {
		return this.toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}


}
