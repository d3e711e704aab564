/*
 * Computes CO2 emissions for oil refining with one of four formulas chosen by calcMode, and saves
 * and restores its inputs as XML. fromXML reads the scalar inputs from attributes, and addItem
 * collects nested DopInfo rows into fullList. getDFuelList and getKMList later split those rows by
 * index into raw-material rows and carbon-yield rows. calc picks the formula for the mode, stores
 * the result through setECO2 and records it as the CO2 emission. Each ScaleDouble field starts
 * null and is created as getSD(0) on first read.
 */
package weldalin.ecosafe.air.methodics.png.oilref;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Расчет выбросов CO2 нефтеперерабатывающего производства. Режим расчета (calcMode):<br>
 * 1 - каталитический крекинг: по фактическим данным E = M_кокс*W_C,кокс*3.664, при непрерывном
 * процессе M_угл = Q_y*K_y/100, при периодических процессах M_угл = W_y*dq/100, E = M_угл*3.664;<br>
 * 2 - прокалка нефтяного кокса: E = (M_кокс сыр*W_C,кокс сыр - (M_кокс прок + M_кокс пыль)*W_C,кокс прок)*3.664;<br>
 * 3 - производство водорода: E = sum(RMC_i*W_C,i)*3.664;<br>
 * 4 - прочие производства и утечки: Пг = M_утечки*ПГП_CH4 или M_C1-C5*0.7*ПГП_CH4.
 */
public class OilRef extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "OilRef";

	public static final int CODE_METHODICS = 80;

	private static final String TITLE = "Расчет выбросов CO2 от нефтепереработки";

	public static final int[] GAS_LIST = new int[] { CODE_CO2 };

	/**
	 * Value 1 makes calc use massa times cons directly, 2 and 3 go through getMassaC, and any
	 * other value makes getMassaC return getSD(0).
	 */
	private int ichDataType; // определение массы сгоревшего углерода (каталитический крекинг)
	private int selectM; // 0 - прямые утечки, 1 - предельные углеводороды от неорганизованных источников
	private ScaleDouble massa; // M_кокс, Q_y, W_y или M_кокс сыр
	private ScaleDouble massa1; // M_кокс прок
	private ScaleDouble massa2; // M_кокс пыль
	private ScaleDouble massaU; // M_утечки или M_C1-C5
	private ScaleDouble cons; // W_C,кокс или W_C,кокс сыр
	private ScaleDouble cons1; // W_C,кокс прок
	private ScaleDouble deltaQ; // уменьшение содержания углерода на катализаторе, % мас.

	// DopInfo.index: 0 - используемое сырье, 1 - измерения выхода углерода
	private List<DopInfo> fullList = new ArrayList<DopInfo>();
	/**
	 * Both filtered lists are built from fullList on first access and then kept, so every addItem
	 * call must come before the first call to either getter.
	 */
	private List<DopInfo> dFuelList;
	private List<DopInfo> kmList;

	public OilRef(long id) {
		super(id);
	}

	public OilRef(long id, int version) {
		super(id, version);
	}

	public OilRef() {
		super(0L);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	@Override
	public Class getCalcClass() {
		return null;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("calcmode", Integer.valueOf(getCalcMode())));
		xml.append(field2Xml("ichdatatype", Integer.valueOf(ichDataType)));
		xml.append(field2Xml("selectm", Integer.valueOf(selectM)));
		xml.append(field2Xml("massa", getMassa()));
		xml.append(field2Xml("massa1", getMassa1()));
		xml.append(field2Xml("massa2", getMassa2()));
		xml.append(field2Xml("massau", getMassaU()));
		xml.append(field2Xml("cons", getCons()));
		xml.append(field2Xml("cons1", getCons1()));
		xml.append(field2Xml("deltaq", getDeltaQ()));
		xml.append(field2Xml("precision", Integer.valueOf(getPrecision())));
		xml.append('>');
		// Each item's index is reset to match the list it came from, so a later read sorts it back
		// into the same list.
		for (DopInfo item : getDFuelList()) {
			item.setIndex(0);
			xml.append(item.toXML());
		}
		for (DopInfo item : getKMList()) {
			item.setIndex(1);
			xml.append(item.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		// Precision is set before the value setters, which build their ScaleDouble values through
		// getSD.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setCalcMode(XMLCoder.getAttrIntValue(attr, "calcmode"));
		setIchDataType(XMLCoder.getAttrIntValue(attr, "ichdatatype"));
		setSelectM(XMLCoder.getAttrIntValue(attr, "selectm"));
		setMassa(XMLCoder.getAttrDoubleValue(attr, "massa"));
		setMassa1(XMLCoder.getAttrDoubleValue(attr, "massa1"));
		setMassa2(XMLCoder.getAttrDoubleValue(attr, "massa2"));
		setMassaU(XMLCoder.getAttrDoubleValue(attr, "massau"));
		setCons(XMLCoder.getAttrDoubleValue(attr, "cons"));
		setCons1(XMLCoder.getAttrDoubleValue(attr, "cons1"));
		setDeltaQ(XMLCoder.getAttrDoubleValue(attr, "deltaq"));
	}

	@Override
	public void addItem(Object item) {
		// Objects other than DopInfo are ignored.
		if (item instanceof DopInfo)
			fullList.add((DopInfo) item);
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		// e starts at getSD(0); mode 3 adds to it, and an unknown mode leaves it at this start
		// value.
		ScaleDouble e = getSD(0);
		switch (getCalcMode()) {
		case 1:
			// ichDataType 1 uses the measured coke mass and carbon content; other values take the
			// carbon mass from getMassaC.
			if (ichDataType == 1)
				e = getMassa().mul(getCons()).mul(C_TO_CO2);
			else
				e = getMassaC().mul(C_TO_CO2);
			break;
		case 2:
			// Example: massa 10, cons 0.9, massa1 7, massa2 1, cons1 0.95 gives 9 - 8*0.95 = 9 -
			// 7.6 = 1.4, which is then multiplied by C_TO_CO2.
			e = getMassa().mul(getCons()).sub(getMassa1().add(getMassa2()).mul(getCons1())).mul(C_TO_CO2);
			break;
		case 3:
			// Each raw-material row contributes its M times its K to the sum.
			for (DopInfo item : getDFuelList())
				e = e.add(item.getM().mul(item.getK()));
			e = e.mul(C_TO_CO2);
			break;
		case 4:
			e = getMassaU();
			// selectM 1 takes 0.7 of massaU, and 0 uses massaU as it is.
			if (selectM == 1)
				e = e.mul(0.7);
			e = e.mul(PG_CH4.getKoef());
			break;
		default:
			break;
		}
		setECO2(e);
		addPollutantEmission(CODE_CO2, getECO2D());
	}

	/** Масса сырья, переработанного с последнего определения выхода углерода: m_n = Q_y - sum(m_i), i < n */
	public ScaleDouble getMn() {
		// Subtracts the masses of all rows but the last. Example: massa 100 and row masses 30, 20
		// and any last mass give 100 - 30 - 20 = 50; the last row's own M is never read. With zero
		// or one row the loop does not run and massa is returned.
		ScaleDouble result = getMassa();
		List<DopInfo> list = getKMList();
		for (int i = 0; i < list.size() - 1; i++)
			result = result.sub(list.get(i).getM());
		return result;
	}

	/** Средневзвешенный выход углерода, % масс.: K_y = (sum(k_i*m_i) + k_n*m_n)/Q_y */
	public ScaleDouble getCOut() {
		List<DopInfo> list = getKMList();
		// An empty list or a zero massa returns getSD(0), which also avoids dividing by zero.
		if (list.size() == 0 || getMassa().doubleValue() == 0)
			return getSD(0);
		ScaleDouble sum = getSD(0);
		for (int i = 0; i < list.size() - 1; i++)
			sum = sum.add(list.get(i).getK().mul(list.get(i).getM()));
		// The last row's yield is weighted by getMn, not by its stored mass. Example: yields 2, 3,
		// 4, masses 30, 20 and massa 100 give (60 + 60 + 4*50)/100 = 320/100 = 3.2.
		sum = sum.add(list.get(list.size() - 1).getK().mul(getMn()));
		return sum.div(getMassa());
	}

	/** Масса сгоревшего углерода при регенерации катализатора за период, т */
	public ScaleDouble getMassaC() {
		switch (ichDataType) {
		case 2:
			// Example: massa 100 with a weighted yield of 3.2 gives 3.2; case 3 uses deltaQ in the
			// same way.
			return getMassa().mul(getCOut()).div(100);
		case 3:
			return getMassa().mul(getDeltaQ()).div(100);
		default:
			return getSD(0);
		}
	}

	public List<DopInfo> getDFuelList() {
		if (dFuelList == null) {
			dFuelList = new ArrayList<DopInfo>();
			for (DopInfo item : fullList)
				if (item.getIndex() == 0)
					dFuelList.add(item);
		}
		return dFuelList;
	}

	public List<DopInfo> getKMList() {
		if (kmList == null) {
			kmList = new ArrayList<DopInfo>();
			for (DopInfo item : fullList)
				if (item.getIndex() == 1)
					kmList.add(item);
		}
		return kmList;
	}

	public int getIchDataType() {
		return ichDataType;
	}

	public void setIchDataType(int ichDataType) {
		this.ichDataType = ichDataType;
	}

	public int getSelectM() {
		return selectM;
	}

	public void setSelectM(int selectM) {
		this.selectM = selectM;
	}

	/**
	 * Each getter of this kind replaces a null field with getSD(0) and keeps it, so calc and toXML
	 * never read null.
	 */
	public ScaleDouble getMassa() {
		if (massa == null)
			massa = getSD(0);
		return massa;
	}

	public void setMassa(double value) {
		massa = getSD(value);
	}

	public ScaleDouble getMassa1() {
		if (massa1 == null)
			massa1 = getSD(0);
		return massa1;
	}

	public void setMassa1(double value) {
		massa1 = getSD(value);
	}

	public ScaleDouble getMassa2() {
		if (massa2 == null)
			massa2 = getSD(0);
		return massa2;
	}

	public void setMassa2(double value) {
		massa2 = getSD(value);
	}

	public ScaleDouble getMassaU() {
		if (massaU == null)
			massaU = getSD(0);
		return massaU;
	}

	public void setMassaU(double value) {
		massaU = getSD(value);
	}

	public ScaleDouble getCons() {
		if (cons == null)
			cons = getSD(0);
		return cons;
	}

	public void setCons(double value) {
		cons = getSD(value);
	}

	public ScaleDouble getCons1() {
		if (cons1 == null)
			cons1 = getSD(0);
		return cons1;
	}

	public double getCons1D() {
		return getCons1().doubleValue();
	}

	public void setCons1(double value) {
		cons1 = getSD(value);
	}

	public ScaleDouble getDeltaQ() {
		if (deltaQ == null)
			deltaQ = getSD(0);
		return deltaQ;
	}

	public double getDeltaQD() {
		return getDeltaQ().doubleValue();
	}

	public void setDeltaQ(double value) {
		deltaQ = getSD(value);
	}

	public String getDesc() {
		return toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}
}
