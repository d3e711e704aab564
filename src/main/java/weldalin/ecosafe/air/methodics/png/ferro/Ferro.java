/*
 * Methodic that computes CO2 emissions for ferroalloy production from DopInfo items. Items are
 * kept in one full list and in three sub-lists, told apart by each item's index 0, 1 or 2. The
 * full list is what gets written to XML and what addItem appends to. The sub-lists are built
 * lazily from it. calc sums getM()*getW() over the index-0 list, subtracts the same sum over the
 * index-1 list, scales the result by 3.664, and adds it to the CO2 pollutant entry.
 */
package weldalin.ecosafe.air.methodics.png.ferro;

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
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Ferro extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;
	/**
	 * Тэг для xml
	 */
	public static final String TAG = "Ferro";
	/**
	 * Код методики
	 */
	public static final int CODE_METHODICS = 90;
	private static final String TITLE = "Расчет выбросов CO2 при производстве ферросплавов";

	/**
	 * toString gives the display label from SELECT_COUT by ordinal, so constant order must match
	 * array order; Source and TypeProd work the same way.
	 */
	public enum COut {
		resource, stock;

		@Override
		public String toString() {
			return getName();
		}

		public String getName() {
			return SELECT_COUT[ordinal()];
		};
	}


	public enum Source {
		сырье, топливо;

		@Override
		public String toString() {
			return getName();
		}

		public String getName() {
			return SELECT_SOURCE[ordinal()];
		};
	}

	public enum TypeProd {
		main, second, hlam;

		@Override
		public String toString() {
			return getName();
		}

		public String getName() {
			return SELECT_TYPEPROD[ordinal()];
		};
	}

	public static final int[] GAS_LIST = new int[] { CODE_CO2 };
	public static final String[] SELECT_TYPEPROD = { "основная", "сопутствующая", "отходы" };
	public static final String[] SELECT_SOURCE = { "сырье", "топливо" };
	public static final String[] SELECT_COUT = { "исходящий ресурс", "изменение запаса" };

	/**
	 * Chooses what getKEIList returns; the default 0 yields an empty list.
	 */
	private int prType = 0;
	private List<DopInfo> fullcompList = new ArrayList<DopInfo>();
	private List<DopInfo> compList;
	private List<DopInfo> useList;
	private List<DopInfo> calcList;

	public Ferro(long id) {
		super(id);
	}

	public Ferro(long id, int version) {
		super(id, version);
	}

	/**
	 * Конструктор
	 */
	public Ferro() {
		super(0);
	}

	@Override
	public int getCode() {
		return CODE_METHODICS;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String toXML() {
		// The root tag is the full class name with a precision attribute, and each DopInfo writes
		// itself as a child element.
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("precision", getPrecision()));
		xml.append('>');
		for (DopInfo comp : getFullList())
			xml.append(comp.toXML());
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		// Only precision is read here; the child items arrive later through addItem.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
	}



	/**
	 * Rebuilt only while isDirty() holds: the comp, use and calc lists are joined in that order,
	 * and each item's index is set to 0, 1 or 2. The items are the same objects, so setIndex
	 * changes them in place.
	 */
	public List<DopInfo> getFullList() {
		if (isDirty()) {
			fullcompList.clear();
			if (compList != null)
				for (DopInfo item : compList) {
					item.setIndex(0);
					fullcompList.add(item);
				}
			if (useList != null)
				for (DopInfo item : useList) {
					item.setIndex(1);
					fullcompList.add(item);
				}
			if (calcList != null)
				for (DopInfo item : calcList) {
					item.setIndex(2);
					fullcompList.add(item);
				}
		}
		return fullcompList;
	}

	public List<DopInfo> getCompList() {
		// Built once, from the full-list items with index 0; later additions to the full list
		// don't reach it while it is non-null.
		if (compList == null) {
			compList = new ArrayList<DopInfo>();
			if (fullcompList != null)
				for (DopInfo item : fullcompList) {
					if (item.getIndex() == 0)
						compList.add(item);
				}
		}

		return compList;
	}

	public List<DopInfo> getUseList() {
		if (useList == null) {
			useList = new ArrayList<DopInfo>();
			if (fullcompList != null)
				for (DopInfo item : fullcompList) {
					if (item.getIndex() == 1)
						useList.add(item);
				}
		}
		return useList;
	}

	public List<DopInfo> getCalcList() {
		if (calcList == null) {
			calcList = new ArrayList<DopInfo>();
			if (fullcompList != null)
				for (DopInfo item : fullcompList) {
					if (item.getIndex() == 2)
						calcList.add(item);
				}
		}
		return calcList;
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException  {
		super.calc(vars);
		// Example: one comp item with M=10, W=0.5 gives 5, and one use item with M=4, W=0.5 gives
		// 2. The result is (5-2)*3.664 = 10.992.
		ScaleDouble d1 = getSD(0.);
		ScaleDouble d2 = getSD(0.);

		for (DopInfo fuel : getCompList())
			d1 = d1.add(fuel.getM().mul(fuel.getW()));
		for (DopInfo fuel : getUseList())
			d2 = d2.add(fuel.getM().mul(fuel.getW()));

		setECO2(d1.sub(d2).mul(3.664));

		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
		// Looks for an existing CO2 entry by indexOf, so it depends on the pollutant's equals. If
		// none is found, a new entry is added. Otherwise this result is added to the existing
		// yearly emission rather than replacing it.
		int index = getPollutants().indexOf(poll);
		if (index < 0) {
			IPollutantAir pollutant = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
			pollutant.setEmissionY(getECO2D());
			getPollutants().add(pollutant);
		} else {
			IPollutantAir pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
		}
		// Marks the object dirty, so the next getFullList call rebuilds the full list from the
		// sub-lists.
		setDirty();

	}

	public List<Integer> getKEIList() {
		List<Integer> keiList = new ArrayList<Integer>();
		// prType 1 and 2 both give [0,1,2,3], 3 gives [0], and any other value gives an empty
		// list.
		switch (getPrType()) {
		case 1:
			keiList.add(0);
			keiList.add(1);
			keiList.add(2);
			keiList.add(3);
			break;
		case 2:
			keiList.add(0);
			keiList.add(1);
			keiList.add(2);
			keiList.add(3);

			break;
		case 3:
			keiList.add(0);
			break;

		default:
			break;
		}
		return keiList;
	}

	public int getPrType() {
		return prType;
	}

	public void setPrType(int prType) {
		this.prType = prType;
	}

	
	@Override
	public Class getCalcClass() {
		return null;
	}
	
	@Override
	public void addItem(Object item) {
		// Anything that isn't a DopInfo is ignored silently. If the object is dirty, getFullList
		// rebuilds the list before the item is appended.
		if (item instanceof DopInfo)
			getFullList().add((DopInfo) item);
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
