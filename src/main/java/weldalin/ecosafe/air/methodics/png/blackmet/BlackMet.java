/*
 * Holds the inputs of a CO2 emission calculation as DopInfo items and turns them into a yearly CO2
 * entry in the pollutant list. The items are kept in one flat list, which is what gets serialized.
 * They are also reached through five sublists, each built lazily by filtering on the item's index
 * 0 to 4. When the object is dirty, getFullList rebuilds the flat list from those sublists. calc
 * chooses its formula by prType and, for each group, sums M times W.
 */
package weldalin.ecosafe.air.methodics.png.blackmet;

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

public class BlackMet extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "BlackMet";

	/**
	 * Each constant's label is looked up in SELECT_COUT by ordinal, so the order of the constants
	 * must match that array; Source and TypeProd pair with their arrays the same way.
	 */
	public enum COut
	{
		resource,
		stock;

		public String getName()
		{
			return SELECT_COUT[ordinal()];
		}

		@Override
		public String toString()
		{
			return getName();
		}

	}

	public enum Source
	{
		сырье,
		топливо;

		public String getName()
		{
			return SELECT_SOURCE[ordinal()];
		}

		@Override
		public String toString()
		{
			return getName();
		}

	}

	public enum TypeProd
	{
		main,
		second,
		hlam;

		public String getName()
		{
			return SELECT_TYPEPROD[ordinal()];
		}

		@Override
		public String toString()
		{
			return getName();
		}

	}

	/**
	 * Код методики
	 */
	public static final int CODE_METHODICS = 89;

	/**
	 * CO2 is the only gas this calculation reports; the DAO returns this same array as its
	 * pollutant codes.
	 */
	public static final int[] GAS_LIST =
	{
		CODE_CO2
	};

	private static final String TITLE = "Расчет выбросов CO2 от металлургического производства";

	public static final String[] SELECT_TYPEPROD =
	{
		"основная",
		"сопутствующая",
		"отходы"

	};

	public static final String[] PROCESS_LIST =
	{
		"железнорудных окатышей",
		"агломерата",
		"железа прямого восстановления",
		"чугуна и стали"
	};

	public static final String[] SELECT_SOURCE =
	{
		"сырье",
		"топливо"
	};

	public static final String[] SELECT_COUT =
	{
		"исходящий ресурс",
		"изменение запаса"
	};

	/**
	 * Selects the formula in calc: 0 uses the compList and useList groups, 1 uses the in, out and
	 * change groups, and any other value sets no ECO2 here.
	 */
	private int prType = 0;
	/**
	 * The flat list of items, in the form toXML writes; the five lists below are views of it
	 * filtered by item index, built on first access and kept afterwards.
	 */
	private List<DopInfo> fullcompList = new ArrayList<DopInfo>();
	private List<DopInfo> compList;
	private List<DopInfo> useList;
	private List<DopInfo> cInList;
	private List<DopInfo> cOutList;
	private List<DopInfo> changeList;

	private int processIndex;

	/**
	 * Конструктор
	 */
	public BlackMet()
	{
		super(0L);
	}

	/**
	 * @return the code
	 */
	public int getCode()
	{
		return CODE_METHODICS;
	}

	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return TITLE;
	}

	public String toXML()
	{
		StringBuffer xml = new StringBuffer();
		// The root element is named after the fully qualified class name, with prtype, process and
		// precision as attributes and each item's own XML as a child.
		xml.append("<" + getClass().getName() + " ");

		xml.append(field2Xml("prtype", getPrType()));
		xml.append(field2Xml("process", getProcessIndex()));
		xml.append(field2Xml("precision", getPrecision()));

		xml.append('>');

		for (DopInfo comp : getFullList()) {
			xml.append(comp.toXML());
		}

		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr)
	{
		// Only the three root attributes are restored here; this method does not read the child
		// items.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
		setProcessIndex(XMLCoder.getAttrIntValue(attr, "process"));
	}

	public BlackMet(long id) {
		super(id);
	}

	public BlackMet(long id, int version) {
		super(id, version);
	}

	public List<DopInfo> getFullList() {
		// The rebuild gives items from compList index 0, useList 1, cInList 2, cOutList 3 and
		// changeList 4, so the flat list keeps that group order and each item's index matches the
		// group it came from.
		if (isDirty()) {
			fullcompList.clear();
			if (getCompList() != null) {
				for (DopInfo item : getCompList()) {
					item.setIndex(0);
					fullcompList.add(item);
				}
			}
			if (getUseList() != null) {
				for (DopInfo item : getUseList()) {
					item.setIndex(1);
					fullcompList.add(item);
				}
			}
			if (getUseList() != null) {
				for (DopInfo item : getCInList()) {
					item.setIndex(2);
					fullcompList.add(item);
				}
			}
			if (getUseList() != null) {
				for (DopInfo item : getCOutList()) {
					item.setIndex(3);
					fullcompList.add(item);
				}
			}
			if (getUseList() != null) {
				for (DopInfo item : getChangeList()) {
					item.setIndex(4);
					fullcompList.add(item);
				}
			}

		}
		return fullcompList;
	}

	public List<DopInfo> getCompList() {

		// Built once from the flat-list items whose index is 0; later additions to the flat list
		// do not appear while this list exists. The getters for indexes 1 to 4 work the same way.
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

	public List<DopInfo> getUseList() {
		if (useList == null) {
			useList = new ArrayList<DopInfo>();
			for (DopInfo item : fullcompList) {
				if (item.getIndex() == 1) {
					useList.add(item);
				}
			}
		}
		return useList;

	}

	public List<DopInfo> getCInList() {
		if (cInList == null) {
			cInList = new ArrayList<DopInfo>();
			for (DopInfo item : fullcompList) {
				if (item.getIndex() == 2) {
					cInList.add(item);
				}
			}
		}
		return cInList;
	}

	public List<DopInfo> getCOutList() {
		if (cOutList == null) {
			cOutList = new ArrayList<DopInfo>();
			for (DopInfo item : fullcompList) {
				if (item.getIndex() == 3) {
					cOutList.add(item);
				}
			}
		}
		return cOutList;
	}

	public List<DopInfo> getChangeList() {
		if (changeList == null) {
			changeList = new ArrayList<DopInfo>();
			for (DopInfo item : fullcompList) {
				if (item.getIndex() == 4) {
					changeList.add(item);
				}
			}
		}
		return changeList;
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException
	{
		super.calc(vars);

		ScaleDouble d1 = getSD(0.0);
		ScaleDouble d2 = getSD(0.0);
		ScaleDouble d3 = getSD(0.0);

		// Example for prType 0: a compList item with M 10 and W 0.5 gives 5, and a useList item
		// with M 2 and W 0.5 gives 1, so ECO2 is (5 - 1) * 3.664 = 14.656.
		switch (prType) {
		case 0:
			for (DopInfo fuel : getCompList()) {
				d1 = d1.add(fuel.getM().mul(fuel.getW()));
			}

			for (DopInfo fuel : getUseList()) {
				d2 = d2.add(fuel.getM().mul(fuel.getW()));
			}
			setECO2(d1.sub(d2).mul(3.664));

			break;

		case 1:
			for (DopInfo fuel : getCInList()) {
				d1 = d1.add(fuel.getM().mul(fuel.getW()));
			}

			for (DopInfo fuel : getCOutList()) {
				d2 = d2.add(fuel.getM().mul(fuel.getW()));
			}

			for (DopInfo fuel : getChangeList()) {
				d3 = d3.add(fuel.getM().mul(fuel.getW()));
			}
			// This subtracts both the outgoing sum and the change sum from the incoming sum before
			// applying the same factor.
			setECO2(d1.sub(d2).sub(d3).mul(3.664));

			break;

		default:
			break;
		}

		// добавление выброса CO2 в список веществ (или к уже имеющемуся)
		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);

		// If CO2 is already in the list, its yearly emission is increased by this result instead
		// of a second entry being added.
		int index = getPollutants().indexOf(poll);
		IPollutantAir pollutant;
		if (index < 0) {
			pollutant = new PollutantAir(CODE_CO2,
					PG_ZV.PG_CO2.getName());
			pollutant.setEmissionY(getECO2D());
			getPollutants().add(pollutant);
		} else {
			pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
		}

		setDirty();
	}

	/**
	 * @return the prType
	 */
	public int getPrType() {
		return prType;
	}

	/**
	 * @param prType
	 *            the prType to set
	 */
	public void setPrType(int prType) {
		this.prType = prType;

	}

	@Override
	public Class getCalcClass()
	{
		return BlackMet.class;
	}

	/**
	 * Objects that are not DopInfo are ignored; a DopInfo is added to the flat list, and a sublist
	 * picks it up by its index only if that sublist has not been built yet.
	 */
	public void addItem(Object item)
	{
		if (item instanceof DopInfo) {
			DopInfo dopInfo = (DopInfo)item;
			getFullList().add(dopInfo);
		}

	}

	public void setProcessIndex(int selectedIndex) {
		processIndex = selectedIndex;
	}

	public int getProcessIndex() {
		return processIndex;
	}

	public int[] getGazList()
	{
		return GAS_LIST;
	}

	public String getDesc()
	{
		return toString();
	}

}
