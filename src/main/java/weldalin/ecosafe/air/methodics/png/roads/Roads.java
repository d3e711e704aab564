/*
 * Holds the road-facility greenhouse-gas methodology as a list of road entries, each with layers
 * below it and parameters below each layer. The XML parser fills the list through addItem, and the
 * UI can add roads with addRoad. calc walks road → layer → parameter, summing CO2 into each
 * level's E, sets the total as ECO2 and merges it into the CO2 pollutant entry. toXML writes the
 * precision attribute and each road's own XML, while fromXML restores only precision.
 */
package weldalin.ecosafe.air.methodics.png.roads;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Roads extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "Roads";
	
	public static final int CODE_METHODICS = 98;
	private static final String TITLE = "Расчет выбросов ПГ от дорожного хозяйства";
	public static final int[] GAS_LIST = { CODE_CO2 };

	/**
	 * Created lazily by getRoadsList. Each road's children are layers, and each layer's children
	 * are parameters.
	 */
	private ArrayList<DopInfo> roadsList;

	// 0 - тип дороги

	public static final String[] TYPE_NAME = new String[] { "Федеральная", "Региональная", "Местная" };
	// 1 - категория дороги
	public static final String[] KAT_NAME = new String[] { "I", "II", "III", "IV", "V" };
	// 2 - стадия жизненного цикла
	public static final String[] ETAP_NAME = new String[] { "Содержание", "Ремонт", "Капитальный ремонт", "Строительство" };
	// 3 - вид расчета
	public static final String[] CALC_NAME = new String[] { "по расходу топлива", "по протяженности" };
	
	public Roads(long idSession) {
		super(idSession);
	}
	public Roads(long idSession, int idMethodics) {
		super(idSession, idMethodics);
	}
	public Roads() {
		super(0L);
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
		// The root element name is the runtime class name, so a subclass would write a different
		// tag.
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("precision", getPrecision()));
		xml.append('>');
		for (DopInfo roads: getRoadsList()) {
			xml.append(roads.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes atts) {
		setPrecision(XMLCoder.getAttrIntValue(atts, "precision"));
	}
	
	/**
	 * Any object that is not a DopInfo is silently ignored.
	 */
	public void addItem(Object item) {
		if (item instanceof DopInfo) {
			getRoadsList().add((DopInfo)item);
		}
	}
	
	/**
	 * Every classifier row is scanned, and the last row matching type, category and stage wins.
	 * With no match the result is 0.
	 */
	public ScaleDouble getEF(DopInfo layer, DopInfo parameter) {
		ScaleDouble ef = getSD(0.0D);
		for (Map<String, Object> vmap: Classifiers.getRoadsFuelData().values()) {
			// Layer ind1 is folded to two type codes: 0 stays 0, and any other value (for example
			// 2, "Местная") becomes 1.
			if (((Integer)vmap.get("IDTYPE")).intValue() == (layer.getInd1() == 0 ? 0 : 1) && 
				((Integer)vmap.get("IDKAT")).intValue() == layer.getInd2() &&
				((Integer)vmap.get("IDETAP")).intValue() == parameter.getInd1()) {
				ef = getSD(((Double)vmap.get("EF")).doubleValue());
			}
		}
		return ef;
	}
	
	
	/**
	 * Totals are rebuilt from the parameters on each call. Layer, road and methodology E values
	 * are each overwritten, not accumulated.
	 */
	public void calc(Map<Object,Object> vars) throws CalcException {
		super.calc(vars);
		ScaleDouble totalE = getSD(0.0D);
		for (DopInfo roads: getRoadsList()) {
			ScaleDouble ECO2_layer = getSD(0.0D);
			for (DopInfo layer: roads.getChilds()) {
				ScaleDouble ECO2_parameter = getSD(0.0D);
				// With M=10, EF=2 and T1=4, a parameter adds 20 when the layer's P is 0. For any
				// other P it adds 20/4 = 5.
				if (layer.getP() == 0) {
					for (DopInfo parameter: layer.getChilds()) {
						ECO2_parameter = ECO2_parameter.add(parameter.getM().mul(parameter.getEF()));
					}
				} else {
					// Выбросы = (M * EF) / T1
					for (DopInfo parameter: layer.getChilds()) {
						ECO2_parameter = ECO2_parameter.add(parameter.getM().mul(parameter.getEF()).div(parameter.getT1()));
					}
				}
				layer.setE(ECO2_parameter);
				ECO2_layer = ECO2_layer.add(ECO2_parameter);
			}
			roads.setE(ECO2_layer);
			totalE = totalE.add(ECO2_layer);
		}
		setECO2(totalE);
		// Заносим в список выбросов
		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
		// If a CO2 pollutant is already present, this run's total is added to its existing yearly
		// emission instead of adding a second entry.
		int idx = getPollutants().indexOf(poll);
		if (idx < 0) {
			IPollutantAir pollutant = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
			pollutant.setEmissionY(getECO2D());
			getPollutants().add(pollutant);
		} else {
			IPollutantAir pollutant = getPollutants().get(idx);
			pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
		}
		setDirty();
	}
	
	public Class<?> getCalcClass() {
		return null;
	}
	
	/**
	 * The new number is one above the highest existing number: an empty list gives 1, and numbers
	 * 1 and 3 give 4.
	 */
	public void addRoad() {
		DopInfo roads = new DopInfo();
		int maxNum = 0;
		for (DopInfo dopInfo: getRoadsList()) {
			if (dopInfo.getNum() > maxNum) {
				maxNum = dopInfo.getNum();
			}
		}
		roads.setNum(maxNum + 1);
		getRoadsList().add(roads);
	}
	
	public List<DopInfo> getRoadsList() {
		if (roadsList == null) {
			roadsList = new ArrayList<DopInfo>();
		}
		return roadsList;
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
