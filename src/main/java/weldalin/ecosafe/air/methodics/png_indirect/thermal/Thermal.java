/*
 * Holds the inputs and result of the indirect CO2 calculation for consumed thermal energy,
 * computed by one of two methods. The regional method uses the fuel list stored under key 0
 * together with HGk. The individual method uses one fuel list per generating object, keyed by each
 * DopInfo index. Fuels sit in a TreeMap from index to list and objects in a list, filled by
 * addItem, ThermalParser or addNewObject. toXML writes the attributes, then the objects, then
 * every fuel stamped with its key, while fromXML restores only the attributes.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class Thermal extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "indirect_thermal";

	/** методы расчета */
	public enum Metod {
		/**
		 * Ordinals are saved in XML and also index METOD_NAME, so reordering constants changes how
		 * saved files load and which names are shown.
		 */
		региональный, индивидуальный;
		public String getName() {
			return METOD_NAME[ordinal()];
		}
		public String toString() {
			return getName();
		}
	}

	/** Выбросы учитываемые методикой */
	public static final int[] GAS_LIST = { CODE_CO2 };

	public static final int CODE_METHODICS = 97;

	/**
	 * Entries line up with Metod ordinals, the regional method first.
	 */
	public static final String[] METOD_NAME = {
			"региональные данные по расходу топлива",
			"расход топлива на генерирующих объектах" };

	private static final String TITLE = "Косвенные выбросы при потреблении тепловой энергии";

	private static final int ROUND = 4;

	/** Теплота сгорания */
	private ScaleDouble hc;

	/** Коэффициент выбросов */
	private ScaleDouble ef;
	
	/** Средняя фактическая загрузка генерирующей котельной */
	private ScaleDouble hgk;

	/**
	 * Stays null until set, and getMethod then falls back to the regional method.
	 */
	private Metod method;

	/** Топливо */
	private FuelKind fuel;

	/**
	 * Списки топлива по индексу объекта
	 */
	private TreeMap<Integer, List<Fuel>> fuelMap;

	/**
	 * Генерирующие объекты
	 */
	private ArrayList<DopInfo> objectList;

	public Thermal(long id) {
		super(id);
	}

	public Thermal(long id, int version) {
		super(id, version);
	}

	public Thermal() {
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
		StringBuffer xml = new StringBuffer();
		xml.append("<" + this.getClass().getName() + " ");
		xml.append(field2Xml("precision", getPrecision()));
		xml.append(XMLCoder.field2Xml("hc", getHc()));
		xml.append(XMLCoder.field2Xml("hgk", getHGk()));
		// The method is stored as its ordinal, and fromXML maps it back through Metod.values().
		xml.append(XMLCoder.field2Xml("method", getMethod().ordinal()));
		xml.append('>');
		for (DopInfo comp : getObjectList())
			xml.append(comp.toXML());
		// Keys come out in ascending order. setNumber stamps each fuel with its key so that
		// addItem can return it to the same list when the file is read back.
		for (int number : getFuelMap().keySet())
			for (Fuel item : getFuelMap().get(number)) {
				item.setNumber(number);
				xml.append(item.toXML());
			}
		xml.append("</" + this.getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setHc(XMLCoder.getAttrDoubleValue(attr, "hc"));
		setHGk(XMLCoder.getAttrDoubleValue(attr, "hgk"));
		// The stored ordinal must be 0 or 1, or the array index throws.
		setMethod(Metod.values()[XMLCoder.getAttrIntValue(attr, "method")]);
	}

	@Override
	public void addItem(Object item) {
		// Items are routed by type, and objects of any other type are ignored.
		if (item instanceof DopInfo)
			getObjectList().add((DopInfo) item);
		if (item instanceof Fuel) {
			Fuel fuel = (Fuel)item;
			getFuelList(fuel.getNumber()).add(fuel);
		}
	}

	public ScaleDouble getHc() {
		// A missing value defaults to zero created through getSD.
		if (hc==null) hc = getSD(0);
		return hc;
	}

	public void setHc(ScaleDouble hc) {
		this.hc = hc;
	}
	
	public void setHc(double val) {
		setHc(getSD(val));
	}
	
	public ScaleDouble getEf() {
		if (ef==null) ef = getSD(0);
		return ef;
	}

	public void setEf(ScaleDouble ef) {
		this.ef = ef;
	}
	
	public void setEf(double val) {
		setEf(getSD(val));
	}

	/**
	 * Объекты учета тепловой энергии
	 */
	public List<DopInfo> getObjectList() {
		if (objectList == null)
			objectList = new ArrayList<DopInfo>();
		return objectList;
	}

	public List<Fuel> getFuelList(int numSys) {
		List<Fuel> list = getFuelMap().get(numSys);
		// On a miss an empty list is created and stored, so merely asking for a key adds it to the
		// map, and such an empty list writes nothing in toXML.
		if (list==null) {
			list = new ArrayList<Fuel>();
			getFuelMap().put(numSys, list);
		}
		return list;
	}

	public Map<Integer, List<Fuel>> getFuelMap() {
		if (fuelMap==null)
			fuelMap = new TreeMap<Integer, List<Fuel>>();
		return fuelMap;
	}

	@Override
	public void calc() throws CalcException {
		super.calc();
		// Regional method example: fuels (Fc 100, EfCO2 2) and (Fc 50, EfCO2 4) sum to 400. With
		// HGk 200 that gives EF 2, and with HC 300 it gives ECO2 = 300*2/1000 = 0.6.
		if (getMethod() == Metod.региональный) {
			ScaleDouble val = getSD(0);
			for (Fuel fuel : getFuelList(0)) {
				val = val.add(fuel.getFc().mul(fuel.getEfCO2()));
			}
			// EF = sum(Fc*EfCO2)/HG, the generation of the supplying system (as Electro, no
			// division by a zero generation); ECO2 = HC*EF/1000.
			if (getHGk().doubleValue() != 0)
				val = val.div(getHGk());
			setEf(val);
			val = val.mul(getHc());
			val = val.div(1000);
			setECO2(val.getDouble());
		} else {
			// расчет по генерирующим объектам
			ScaleDouble sum = getSD(0);
			for (DopInfo dopInfo : getObjectList()) {
				ScaleDouble val = getSD(0);
				ScaleDouble hc = getSD(0);
				for (Fuel fuel : getFuelList(dopInfo.getIndex())) {
					val = val.add(fuel.getFc().mul(fuel.getEfCO2()));
				}
				// The object's EF is its fuel sum divided by its output HO (M), with no division by a
				// zero output; the total adds the
				// consumption HC (F) times EF for each object, divided by 1000 after the product (EF/1000
				// alone rounds away at the methodics precision).
				if (dopInfo.getM().doubleValue() != 0)
					val = val.div(dopInfo.getM().doubleValue());
				dopInfo.setEF(val);
				// Example: an object's fuels sum to 400 and M is 100, so EF is 4. With F 250 it
				// adds 250*4/1000 = 1.0 to the total.
				sum = sum.add(dopInfo.getF().mul(dopInfo.getEF()).div(1000));
			}
			setECO2(sum.getDouble());
		}
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		// After the base setup this runs calc, records ECO2 as the yearly emission of one new CO2
		// pollutant, and marks the object changed.
		super.calc(vars);
		calc();
		IPollutantAir pol = new PollutantAir(CODE_CO2,
				PG_ZV.PG_CO2.getName());
		pol.setEmissionY(getECO2D());
		getPollutants().add(pol);
		setDirty();
	}

	public void setMethod(Metod value) {
		method = value;
	}

	public Metod getMethod() {
		if (method==null)
			method = Metod.региональный;
		return method;
	}

	/**
	 * Топливо из справочника
	 */
	public FuelKind getFuel() {
		return fuel;
	}

	public void setFuel(FuelKind value) {
		fuel = value;
	}

	/**
	 * Средняя фактическая загрузка генерирующей котельной
	 */
	public void setHGk(double value) {
		hgk = getSD(value);
	}

	/**
	 * Средняя фактическая загрузка генерирующей котельной
	 */
	public ScaleDouble getHGk() {
		if (hgk==null) hgk = getSD(0);
		return hgk;
	}

	private int getMaxDopInfoIndex() {
		// Returns the largest index plus one, for example 4 for objects with indices 1 and 3. An
		// empty list gives 1, so new objects never take key 0, which the regional fuel list uses.
		int n = 0;
		for (DopInfo dopInfo : getObjectList())
			if (n<dopInfo.getIndex())
				n = dopInfo.getIndex();
		return n+1;
	}

	public void addNewObject() {
		DopInfo obj = new DopInfo();
		// The new object gets an unused index, so its fuel list key starts out empty.
		obj.setIndex(getMaxDopInfoIndex());
		getObjectList().add(obj);
	}

	@Override
	public Class getCalcClass() {
		return null;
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
