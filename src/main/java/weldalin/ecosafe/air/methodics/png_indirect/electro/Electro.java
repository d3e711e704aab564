/*
 * Holds the inputs and result of the indirect CO2 methodics for consumed electricity and computes
 * them by a region or a supplier method. Input rows are DopInfo records, split into systems,
 * contracts and reminders. Each record owns a list of Fuel rows in fuelMap, keyed by the record's
 * number, and key 0 holds fuels bound to no record. toXML writes the attributes, the merged
 * DopInfo list and every fuel tagged with its key, and fromXML plus addItem read them back.
 * calc(Map) runs calc() and then records the CO2 emission as a pollutant.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro;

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

/**
 * Методика расчета выбросов ПГ от использования электричнской энергии
 */
public class Electro extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "indirect_electro";
	public final static int CODE_METHODICS = 96;

	private final static String TITLE = "Косвенные выбросы при потреблении электрической энергии";

	private static final int ROUND = 4;

	/**
	 * Метод определения коэффициентов выбросов
	 */
	public enum Metod {
		/**
		 * Constant order must match METOD_NAME, because getName indexes that array by ordinal.
		 */
		получение, расчет;

		public String getName() {
			return METOD_NAME[ordinal()];
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * Масив кодов из общего справочника ZV, которые используются в
	 * веткодике(код СО2)
	 */
	public final static int[] GAS_LIST = { CODE_CO2 };

	private ScaleDouble ec;// расход электрической энергии тыс. кВтч
	private ScaleDouble ef;// фактичный ям. коэф-т

	private ScaleDouble egk;

	/**
	 * calc uses the region formula only when method equals REGION_METHOD; any other value takes
	 * the supplier branch.
	 */
	public static final int REGION_METHOD = 0;
	public static final int MARKET_METHOD = 1;

	private int method;
	private FuelKind fuel;

	/**
	 * The TreeMap keeps fuel tables sorted by number, so toXML writes them in ascending key order.
	 */
	private TreeMap<Integer, List<Fuel>> fuelMap; // таблица энергоресурсов

	private ArrayList<DopInfo> systemList; // список только систем
	private ArrayList<DopInfo> contractList; // список только контрактов
	private ArrayList<DopInfo> remindList; // список только напоминаний
	/**
	 * Created eagerly because the per-kind list getters iterate it before those lists exist.
	 */
	private List<DopInfo> fullcompList = new ArrayList<DopInfo>(); // список всех компонентов

	public static final String[] METOD_NAME = { "от поставщиков", "расчетный" };

	public Electro(long id) {
		super(id);
	}

	public Electro(long id, int number) {
		super(id, number);
	}

	public Electro() {
		super(0L);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + this.getClass().getName() + " ");
		sb.append(field2Xml("precision", getPrecision()));
		sb.append(XMLCoder.field2Xml("ec", getEc()));
		sb.append(XMLCoder.field2Xml("egk", getEGk()));

		sb.append(XMLCoder.field2Xml("method", getMethod()));
		sb.append('>');
		for (DopInfo info : getFullList()) {
			sb.append(info.toXML());
		}
		for (int i : getFuelMap().keySet()) {
			for (Fuel fuel : getFuelMap().get(i)) {
				// Stamping the map key into each fuel lets addItem put it back into the same list
				// when it is read.
				fuel.setNumber(i);
				sb.append(fuel.toXML());
			}
		}
		sb.append("</" + this.getClass().getName() + ">");
		return sb.toString();
	}

	/**
	 * Reads only the four attributes that toXML writes; ef is not stored and is set again by calc.
	 */
	public void fromXML(Attributes attrs) {
		setPrecision(XMLCoder.getAttrIntValue(attrs, "precision"));
		setEc(XMLCoder.getAttrDoubleValue(attrs, "ec"));
		setEGk(XMLCoder.getAttrDoubleValue(attrs, "egk"));
		setMethod(XMLCoder.getAttrIntValue(attrs, "method"));
	}

	@Override
	public void addItem(Object item) {
		if (item instanceof DopInfo) {
			// Goes through getFullList, which may first rebuild the list from the per-kind lists.
			getFullList().add((DopInfo) item);
		}
		if (item instanceof Fuel) {
			Fuel fuel = (Fuel) item;
			getFuelList(fuel.getNumber()).add(fuel);
		}
	}

	public List<DopInfo> getFullList() {
		// Rebuilt only while isDirty() is true: systems, contracts and reminders are merged in
		// that order, with index set to 0, 1 or 2, so the per-kind getters can split the list
		// back; otherwise the last list is returned as is.
		if (isDirty()) {
			fullcompList.clear();
			if (systemList != null) {
				for (DopInfo system : systemList) {
					system.setIndex(0);
					fullcompList.add(system);
				}
			}
			if (contractList != null) {
				for (DopInfo contract : contractList) {
					contract.setIndex(1);
					fullcompList.add(contract);
				}
			}
			if (remindList != null) {
				for (DopInfo remind : remindList) {
					remind.setIndex(2);
					fullcompList.add(remind);
				}
			}
		}
		return fullcompList;
	}

	public ScaleDouble getEc() {
		if (ec == null) {
			ec = getSD(0.0);
		}
		return ec;
	}

	public String getEcS() {
		return getEc().toString();
	}

	public void setEc(ScaleDouble d) {
		this.ec = d;
	}

	public void setEc(double d) {
		this.setEc(getSD(d));
	}

	public ScaleDouble getEf() {
		if (ef == null) {
			ef = getSD(0.0);
		}
		return ef;
	}

	public String getEfS() {
		return getEf().toString();
	}

	public void setEf(ScaleDouble d) {
		this.ef = d;
	}

	public void setEf(double d) {
		this.setEf(getSD(d));
	}

	public List<DopInfo> getSystemList() {
		// Built once by filtering fullcompList on index 0 (contracts use 1, reminders 2); later
		// changes to fullcompList are not seen.
		if (systemList == null) {
			systemList = new ArrayList<DopInfo>();
			for (DopInfo comp : fullcompList) {
				if (comp.getIndex() == 0) {
					systemList.add(comp);
				}
			}
		}
		return systemList;
	}

	public List<DopInfo> getContractList() {
		if (contractList == null) {
			contractList = new ArrayList<DopInfo>();
			for (DopInfo comp : fullcompList) {
				if (comp.getIndex() == 1) {
					contractList.add(comp);
				}
			}
		}
		return contractList;
	}

	public List<DopInfo> getRemindList() {
		if (remindList == null) {
			remindList = new ArrayList<DopInfo>();
			for (DopInfo comp : fullcompList) {
				if (comp.getIndex() == 2) {
					remindList.add(comp);
				}
			}
		}
		return remindList;
	}

	/**
	 * Возвращает список таблицы прихода энергоресурса
	 * 
	 * @param numSys
	 *            номер системы
	 * 
	 * @return список таблицы
	 */
	public List<Fuel> getFuelList(int numSys) {
		// An unknown number gets a new empty list stored under it, so callers can add to the
		// result directly.
		List<Fuel> list = getFuelMap().get(numSys);
		if (list == null) {
			list = new ArrayList<Fuel>();
			getFuelMap().put(numSys, list);
		}
		return list;
	}

	/**
	 * Возвращает таблицу прихода энергоносителей
	 * 
	 * @return TreeMap таблица энергоносителей по номерам систем
	 */
	public Map<Integer, List<Fuel>> getFuelMap() {
		if (fuelMap == null) {
			fuelMap = new TreeMap<Integer, List<Fuel>>();
		}
		return fuelMap;
	}

	@Override
	public void calc() throws CalcException {
		super.calc();
		// Region method: ef is the sum of Fc*EfCO2*FD/MD over each system with nonzero MD, plus
		// Fc*EfCO2 of the key-0 fuels, divided by the sum of system FD plus EGk. Example: FD=100,
		// MD=200, Fc=10, EfCO2=2 gives 10, and EGk=0 gives ef=0.1. With Ec=5000,
		// ECO2=5000*0.1/1000=0.5.
		if (getMethod() == REGION_METHOD) {// расчет для методики от
												// узко-реггиональных факторов
			ScaleDouble _ef = getSD(0.0);
			ScaleDouble currEF = getSD(0.0);
			// перебираем все таблицы энергоресурсов с привязкой к системе и
			// находим емиссию
			for (DopInfo system : getSystemList()) {
				for (Fuel fuel : getFuelList(system.getNum())) {
					// A zero MD skips the fuel so nothing is divided by zero, but that system's FD
					// still enters the divisor.
					if (system.getMD() != 0) {
						currEF = currEF.add(fuel.getFc()
								.mul(fuel.getEfCO2()).mul(system.getFD())
								.div(system.getMD()));
					}
				}
				_ef = _ef.add(system.getFD());
			}
			// расчет для оворотной системы
			for (Fuel fuel : getFuelList(0)) {
				currEF = currEF.add(fuel.getFc().mul(fuel.getEfCO2()));
			}
			_ef = _ef.add(getEGk());
			// With a zero divisor, currEF is kept undivided.
			if (_ef.doubleValue() != 0)
				currEF = currEF.div(_ef);
			setEf(currEF.getDouble());
			setECO2(getEc().mul(getEf()).div(1000));
		} else {
			// расчет для методики от поставщиков
			ScaleDouble egp = getSD(0.0);
			for (DopInfo contract : getContractList()) {
				// Only contracts with P equal to 1 get EF recomputed, as the sum of Fc*EfCO2
				// divided by a nonzero FD. Every contract adds FD*EFD/1000 to egp.
				if (contract.getP() == 1) {
					ScaleDouble fcef = getSD(0.0);
					for (Fuel fuel : getFuelList(contract.getNum())) {
						fcef = fcef.add(fuel.getFc().mul(fuel.getEfCO2()));
					}
					if (contract.getFD() != 0)
						fcef = fcef.div(contract.getFD());
					contract.setEF(fcef.getDouble());
				}
				egp = egp.add(getSD(contract.getFD()).mul(contract.getEFD())
						.div(1000));
			}
			for (DopInfo remind : getRemindList()) {
				ScaleDouble fcef = getSD(0.0);
				for (Fuel fuel : getFuelList(remind.getNum())) {
					if (remind.getMD() != 0) {
						fcef = fcef.add(fuel.getFc().mul(fuel.getEfCO2())
								.mul(remind.getFD()).div(remind.getMD()));
					}
				}
				// Multiplying by FD/MD and then dividing by FD leaves the sum of Fc*EfCO2/MD; for
				// example, Fc=10, EfCO2=2 and MD=4 give EF 5.
				if (remind.getFD() != 0)
					fcef = fcef.div(remind.getFD());
				remind.setEF(fcef.getDouble());
				egp = egp.add(getSD(remind.getFD()).mul(remind.getEFD()).div(
						1000));
			}
			// Supplier method: ECO2 is the total of FD*EFD/1000 over contracts and reminders.
			setECO2(egp.getDouble());
		}

	}

	@Override
	public void calc(Map<Object, Object> p) throws CalcException {
		super.calc(p);
		calc();
		IPollutantAir pa = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
		pa.setEmissionY(getECO2D());
		// Each call appends one CO2 pollutant that holds the annual emission taken from ECO2.
		getPollutants().add(pa);
		// Marks the object dirty, so the next getFullList call merges the per-kind lists again.
		setDirty();
	}

	public void setMethod(int m) {
		this.method = m;
	}

	public int getMethod() {
		return method;
	}

	public FuelKind getFuel() {
		return fuel;
	}

	public void setFuel(FuelKind fuel) {
		this.fuel = fuel;
	}

	public void setEGk(double d) {
		this.egk = getSD(d);
	}

	public ScaleDouble getEGk() {
		if (egk == null) {
			egk = getSD(0.0);
		}
		return egk;
	}

	public String getEGkS() {
		return getEGk().toString();
	}

	private int getMaxDopInfoIndex() {
		// Starting at 1 and returning max+1 makes each new number at least 2 and greater than
		// every existing one. With no records the result is 2, so key 0 of fuelMap is never
		// assigned to a record.
		int max = 1;
		for (DopInfo system : getSystemList()) {
			if (max < system.getNum())
				max = system.getNum();
		}
		for (DopInfo contract : getContractList()) {
			if (max < contract.getNum())
				max = contract.getNum();
		}
		for (DopInfo remind : getRemindList()) {
			if (max < remind.getNum())
				max = remind.getNum();
		}
		return max + 1;
	}

	@Override
	public Class getCalcClass() {
		return null;
	}

	public void addNewContract() {
		DopInfo info = new DopInfo();
		info.setNum(getMaxDopInfoIndex());
		getContractList().add(info);
	}

	public void addNewSystem() {
		DopInfo info = new DopInfo();
		info.setNum(getMaxDopInfoIndex());
		getSystemList().add(info);
	}

	public void addNewRemind() {
		DopInfo info = new DopInfo();
		info.setNum(getMaxDopInfoIndex());
		getRemindList().add(info);
	}

	@Override
	public String getDesc() {
		return this.toString();
	}

	@Override
	public int[] getGazList() {
		return GAS_LIST;
	}

}
