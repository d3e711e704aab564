package weldalin.ecosafe.air.methodics.png.combustion;

import weldalin.common.Interval;
import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;

import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Расчет стационарных источников сжигания топлива.
 */
public class Combustion extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	/** тэг, обозначающий методику Выбросы при сжигании топлива */
	public static final String TAG = "combustion";
	/**
	 * This code identifies the methodics in the DAO and task, so it must stay in step with both.
	 */
	public static final int CODE_METHODICS = 63 ; 

	private static final String TITLE = "Расчет выбросов ПГ при стационарном сжигании топлива";
	
	/** массив кодов загрязняющих веществ */
	public static final int[] GAS_LIST = { CODE_CO2 };

	/** флаг расчет количества углерода в топливе по данным таблицы */
	public static final int CM_TABLE = 1;
	/** флаг расчет количества углерода в топливе по данным ручного ввода */
	public static final int CM_MANUAL = 2;

	/**  топливо*/
	private Fuel fuel = new Fuel();

	/** расчетный выброс CO2 */
	private double co2flow;

	public Combustion(long id) {
		super(id);
	}

	public Combustion(long id, int version) {
		super(id, version);

	}

	public Combustion() {
		super(0);
	}


	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	/**
	 * Метод возвращает список Топлив в расчете,
	 * данного вида и способа расчета.
	 * 
	 * @param type
	 *            - вид топлива (state)
	 * @param mode
	 *            - способ расчета (cefs_mode)
	 * @return возвращает список Fuel.
	 */
	public List<Fuel> getTypeFuelList(int type, int mode) {
		List<Fuel> result = new ArrayList<Fuel>();
		// Only the fuel's own aggregation state is compared, so an empty list means the fuel is of
		// another state, not an error.
		if (getFuel().getAggregationState().getCode() == type) {
			// In table mode the fuel is listed only when the table mode is asked for; otherwise
			// mode is shifted down by one to match getCalcEFCO2Mode, so mode 2 selects fuels whose
			// value is 1.
			if (getCalcMode() == CM_TABLE) {
				if (mode == CM_TABLE) {
					result.add(getFuel());
				}
			} else if (mode - 1 == getFuel().getCalcEFCO2Mode()) {
				result.add(getFuel());
			}
		}
		return result;
	}

	public int[] getGazList() {
		return GAS_LIST;
	}


	/** получить расчетный выброс CO2
	 * @return co2flow
	 */
	public double getCO2Flow() {
		return co2flow;
	}

	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer();

		// The full class name is used as the element tag, so renaming or moving the class changes
		// the stored XML.
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("precision", getPrecision()));
		xml.append(field2Xml("calcmode", getCalcMode()));
		xml.append(">");
		xml.append(getInterval().toXML());
		xml.append(getFuel().toXML());
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}


	/**топливо
	 * @return fuel
	 */
	public Fuel getFuel() {
		return fuel;
	}


	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		// The calcmode attribute is stored on the fuel, since getCalcMode and setCalcMode both
		// delegate to it.
		getFuel().setCalcMode(XMLCoder.getAttrIntValue(attr, "calcmode"));
		setName(attr.getValue("name"));
		// The type and kind attributes are optional; when absent the fuel keeps its current state
		// and kind.
		String s = attr.getValue("type");
		if (s != null) {
			getFuel().setAggregationState(AggregationState.getState(Integer.parseInt(s)));
		}
		s = attr.getValue("kind");
		if (s != null) {
			FuelKindDAO dao = new FuelKindDAO();
			getFuel().setKind(dao.findFuelKind(s));
		}
	}

	/** возвращает способ расчета топлива */
	public int getCalcMode() {
		return getFuel().getCalcMode();
	}


	@Override
	public void setCalcMode(int calcMode) {
		getFuel().setCalcMode(calcMode);
	}

	/** возвращает тип расчета (класс), 
	 * тип = null - не известен
	 */
	public Class getCalcClass() {
		return null;
	}

	/**
	 * Метод добавляет элемент в данную методику.
	 * 
	 * @param item
	 *            - добавляемый элемент.
	 */
	public void addItem(Object item) {
		if (item instanceof Interval) {
			setInterval((Interval) item);
		}

		if (item instanceof FuelComp) {
			getFuel().getFuelCompList().add((FuelComp) item);
		}

		if (item instanceof Fuel) {
			// A Fuel item replaces the whole fuel, dropping any FuelComp items added to the
			// previous one, so the fuel should come before its components.
			fuel = (Fuel) item;
		}


	}

	public String getDesc() {
		return toString();
	}

	public String getPrintSumKeys() {
		if (getFuel() == null) {
			return null;
		} else {
			// getKind must be set here, because its name is read without a null check.
			return String.valueOf(getFuel().getKind().getName());
		}
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);

		IPollutant poll ; 
		
		// The yearly CO2 emission is taken from the fuel as already computed, so the fuel must
		// hold its data before calc runs.
		co2flow=getFuel().getflowCO2().doubleValue();
		setECO2(co2flow);
		poll = DustPollutants.getPollutant(CODE_CO2);
		// CO2 is added to an existing pollutant entry instead of a second entry, so repeated calc
		// calls on the same list accumulate the emission.
		int  index = getPollutants().indexOf(poll);
		if (index < 0 ) { 
			IPollutantAir pollutant = new PollutantAir (CODE_CO2,PG_ZV.PG_CO2.getName()) ;
			pollutant.setEmissionY(co2flow);
			getPollutants().add(pollutant);
		} else {
			IPollutantAir pollutant = getPollutants().get(index) ;
			pollutant.setEmissionY( (pollutant.getEmissionY()+co2flow ));
		}
	}


}
