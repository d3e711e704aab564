package weldalin.ecosafe.air.methodics.png.allum;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/** Расчет выбросов ПГ от производства первичного алюминия
 *
 */
public class Allum extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "Allum";
	public static final int CODE_METHODICS = 91;
	private static final String TITLE = "Расчет выбросов ПГ от производства первичного аллюминия";

	/** Технологии расчета */
	public enum TypeProd {
		/** CWPB – электролизеры с предварительно обожженными анодами */
		cwpb,
		/** VSS – электролизеры Содерберга с верхним токоподводом*/
		vss,
		/** HSS – электролизеры Содерберга с боковым токоподводом */
		hss,
		/** Прокалка кокса на производстве */
		koks,
		/** Обжиг анодов */
		anod;

		/**
		 * Label comes from SELECT_TECHN by ordinal; reordering the enum without reordering that
		 * array changes every displayed name.
		 */
		public String getName() {
			return SELECT_TECHN[ordinal()];
		}

		@Override
		public String toString() {
			return getName();
		}

		/**
		 * Reads column 0 (S) of TECHN_CONSTS for this constant's ordinal, so enum order must match
		 * the row order of TECHN_CONSTS and SELECT_TECHN.
		 */
		public double getS() {
			return TECHN_CONSTS[ordinal()][0];
		}

		/**
		 * Column 2 is W; getF and getW are not in column order, F lives at index 1 and W at index
		 * 2, matching IND_F and IND_W.
		 */
		public double getW() {
			return TECHN_CONSTS[ordinal()][2];
		}

		public double getF() {
			return TECHN_CONSTS[ordinal()][1];
		}
	}

	/** Спиок парниковых газов */
	public static final int[] GAS_LIST = new int[] { CODE_CO2, CODE_CF4, CODE_C2F6 };

	/** Описание технологий расчета */
	public static final String[] SELECT_TECHN = new String[] {
			"CWPB – электролизеры с предварительно обожженными анодами",
			"VSS – электролизеры Содерберга с верхним токоподводом",
			"HSS – электролизеры Содерберга с боковым токоподводом",
			"Прокалка кокса на производстве", "Обжиг анодов" };

	/** Константы для расчета выбросов PG, в разрезе технологий расчета
	 * S - содержание углеродного компонента в аноде
	 * F - отношение выбросов C2F6 к выбросам CF4
	 * W - исходное содержание летучих
	 * */
	public static final double[][] TECHN_CONSTS = { { 0.143, 0.121, 0.9 },
			{ 0.092, 0.053, 0.84 }, { 0.099, 0.085, 0.85 }, { 0.0, 0.0, 0.0 },
			{ 0.0, 0.0, 0.0 } };

	/** Индексы значениий для S */
	public static final int IND_S = 0;
	/** Индексы значениий для F */
	public static final int IND_F = 1;
	/** Индексы значениий для W */
	public static final int IND_W = 2;

	// Перечень параметров для расчета
	/** Масса произведенного алюминия */
	public static final String VAR_M_AL = "m_al";
	/** Удельные выброс*/
	public static final String VAR_AEF = "aef";
	/** Плотность СF4 */
	public static final String VAR_AED = "aed";
	/** Содержание углеродного компонента в аноде */
	public static final String VAR_S_CF4 = "s_cf4";
	/** Отношение выбросов C2F6 к выбросам CF4 */
	public static final String VAR_F_C2F6_CF4 = "f_c2f6_cf4";

	/** Масса потребляемых технологией анодов предварительно обожженных */
	public static final String VAR_P_AM = "p_am";
	/** Содержание влаги в анодах */
	public static final String VAR_N_P = "н_п";
	/** содержание серы в аноде, тыс.т. */
	public static final String VAR_S_AM = "s_ам";

	/** Содержание золы в аноде, тыс.т. */
	public static final String VAR_Z_AM = "z_ам";
	/** Содержание серы в аноде, % */
	public static final String VAR_S_A = "s_а";
	/** Содержание золы в аноде, % */
	public static final String VAR_Z_A = "z_а";

	/** Удельный выброс сметанных газов, тыс. м3/тпобр. */
	public static final String VAR_E_CM_F = "e_см_ф";
	/** Содержание СО в смеш.газах без очистки, % */
	public static final String VAR_P_CM_G = "p_см_г";
	/** Содержание СО в смеш.газах с очисткой, % */
	public static final String VAR_W_CM_C = "w_см_с";
	/** Коэфф-т использования СО */
	public static final String VAR_ETA_K = "eta_k";

	/** Диаметр летки, метр */
	public static final String VAR_D_L = "d_л";
	/** Высота зумпфа до горизонтальной оси летки, метры */
	public static final String VAR_H = "h";
	/** Плотность жидкого алюминия, кг/м3 */
	public static final String VAR_Q = "q";
	/** Коэф-т расхода */
	public static final String VAR_C = "c";
	/** Плотность жидкого алюминия (г/мл) */
	public static final String VAR_RHO_GAM = "rho_жам";
	/** Коэф-т сжатия струи */
	public static final String VAR_K = "k";
	/** Время в ч, на котором происходит истечение рудного расплава через леточное отверствие */
	public static final String VAR_N_SH = "n_ш";

	/** Удельный выброс пыли, тыс. м3/тпроизвод. */
	public static final String VAR_P_DUST_G = "p_пыль_г";
	/** Содержание СО в мокрой пыли, % */
	public static final String VAR_W_DUST_C = "w_пыль_с";
	/** Удельный выброс пыли, тыс. м3/тпроизвод. */
	public static final String VAR_E_DUST_F = "e_пыль_ф";

	/** Удельный выброс пены, тыс. м3/тпроизвод. */
	public static final String VAR_P_FOAM_OUT = "p_пена_вфх";
	/** Содержание СО в пене, % */
	public static final String VAR_W_FOAM_C = "W_пена_с";

	/** Удельный выброс SO2, тыс. м3/тпроизвод. */
	public static final String VAR_P_SO2 = "p_so2";
	/** Коэфф-т образования SO2 из серы анода */
	public static final String VAR_ETA = "eta";

	/** Удельный выброс при производстве и использовании ПФУ-соединений, принятый по технологии */
	public static final String VAR_E_CO2EKV_PFU = "e_co2ekv_pfu";
	/** Удельный выброс, принятый для расчета сохраненного анодами углерода, на единицу массы произведенного алюминия, т/т производства алюминия*/
	public static final String VAR_E_CO2_OA = "e_co2_oa";

	/** Расход обожженных анодов нетто, т/т Ал. */
	public static final String VAR_P_A = "e_p_a";
	/** Порядковый номер типовой пробы */
	public static final String VAR_P_K = "p_к";
	/** Пересчетный коэф-т */
	public static final String VAR_U_K = "у_к";
	/** Содержание углерода в коксе */
	public static final String VAR_W_K_C = "w_к_с";
	/** Расход коксовой мелочи на предприятии */
	public static final String VAR_GA = "ga";

	// Перечень выходных значений
	/** Суммарный удельный выброс технологии расчета, т/т производства алюминия */
	public static final String OUT_AEM = "aem";

	/** Выбросы ПГ этого расчета, т CF4 */
	public static final String OUT_E_CF4 = "e_cf4";
	/** Выбросы ПГ этого расчета, т C2F6 */
	public static final String OUT_E_C2F6 = "e_c2f6";
	/** Суммарный выброс технологического процесса в СО2 эквив. */
	public static final String OUT_E_CO2EKV = "e_co2ekv";
	/** Суммарный выброс технологического процесса при производстве ПФУ-соединений */
	public static final String OUT_E_CO2EKV_PFU = "e_co2ekv_пфу";
	/** Масса азота на аппарате */
	public static final String OUT_M_AM_N = "m_ам_н";
	/** Масса оксидов серы и азота на аппарате */
	public static final String OUT_M_AM_SZ = "m_ам_sz";
	/** Масса золы и серы на аппарате */
	public static final String OUT_M_CM_C = "m_см_c";
	/** Мощность потока СО — построечный расчет */
	public static final String OUT_P_CM_PSH = "p_см_пш";
	/** Расход СО — по ф. расчет */
	public static final String OUT_P_CM_F = "p_см_ф";
	/** Масса неочищенной мокрой пыли */
	public static final String OUT_M_DUST_C = "m_пыль_с";
	/** Масса неочищенной пыли */
	public static final String OUT_M_DUST_F = "p_пыль_ф";
	/** Масса неочищённой пены */
	public static final String OUT_M_FOAM_C = "p_пена_c";

	/** Выброс CO2, образуемый анодным эффектом, прнятым по мат. баланс */
	public static final String OUT_E_CO2_MO = "e_co2_mo";
	/** Выброс CO2, образуемый в результате технологии обжига анодов */
	public static final String OUT_E_CO2_SODB = "e_co2_sodb";
	/** Сохранение в непроизведенных анодах при электролитическом производстве алюминия с исп. анодов Содерберга или ПОА */
	public static final String OUT_E_CO2_OA = "e_co2_oa";
	/** Выброс в результате потреб. электроэнер. при производстве первичного алюминия */
	public static final String OUT_E_CO2EKV_EL = "e_co2экв_эл";
	/** Расилы ПГ на производстве кокса */
	public static final String OUT_E_CO2_KP = "e_co2_кп";
	/** Объем диоксида углерода, выделяющийся при обжиге коксовой мелочи в кальцинаторе */
	public static final String OUT_M_CO2_OBJ = "m_co2_obj";
	/** Проверочный расчет — выбросы диоксида углерода */
	public static final String OUT_E_CO2 = "e_co2";

	/**
	 * Holds every loaded FuelComp; getCompList and getUseList filter it by getNc() 0 and 1, so
	 * items with any other value appear in neither.
	 */
	private List<FuelComp> fullcompList = new ArrayList<FuelComp>();
	private List<FuelComp> compList, useList;
	private boolean fullListCleared;
	private ScaleDouble f;
	private TypeProd typeProd;
	private long calcId;
	private int gasCleanType;
	private int techn;

	public Allum(long id) {
		super(id);
	}

	public Allum(long id, int version) {
		super(id, version);
		initDefaultValues();
	}

	public Allum() {
		super(0L);
		initDefaultValues();
	}

	private void initDefaultValues() {
		typeProd = TypeProd.cwpb;
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	/**
	 * Writes one XML attribute per stored variable plus precision, gascleantype and techn; fromXML
	 * treats every other attribute as a double variable, so those three names must not be used as
	 * variable keys.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		for (String key : getVars().keySet()) {
			xml.append(field2Xml(key, getVarSD(key)));
		}
		xml.append(field2Xml("precision", getPrecision()));
		xml.append(field2Xml("gascleantype", getGasCleanType()));
		xml.append(field2Xml("techn", getTechn()));
		xml.append(" />");
		return xml.toString();
	}

	/**
	 * Precision, gas cleaning type and technology are read first, and setTechn overwrites s_cf4
	 * and f_c2f6_cf4 with the table constants; the loop then runs afterwards, so values stored in
	 * the XML for those keys win over the defaults.
	 */
	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setGasCleanType(XMLCoder.getAttrIntValue(attr, "gascleantype"));
		setTechn(XMLCoder.getAttrIntValue(attr, "techn"));
		for (int i = 0; i < attr.getLength(); i++) {
			if (!"precision".equals(attr.getLocalName(i))
					&& !"gascleantype".equals(attr.getLocalName(i))
					&& !"techn".equals(attr.getLocalName(i)))
				setVar(attr.getLocalName(i),
						XMLCoder.getAttrDoubleValue(attr, attr.getLocalName(i)));
		}
	}

	/**
	 * When the object is dirty the list is emptied once before returning it, so items added through
	 * addItem after a calc start from an empty list.
	 */
	public List<FuelComp> getFullList() {
		if (isDirty() && !fullListCleared) {
			fullcompList.clear();
			fullListCleared = true;
		}
		return fullcompList;
	}

	public void addItem(Object item) {
		if (item instanceof FuelComp)
			getFullList().add((FuelComp) item);
	}

	/**
	 * The filtered list is cached and rebuilt only when missing or while isNew(); later changes to
	 * fullcompList are not seen until then.
	 */
	public List<FuelComp> getCompList() {
		if (compList == null || isNew()) {
			compList = new ArrayList<FuelComp>();
			for (FuelComp item : fullcompList) {
				if (item.getNc() == 0)
					compList.add(item);
			}
		}
		return compList;
	}

	public List<FuelComp> getUseList() {
		if (useList == null || isNew()) {
			useList = new ArrayList<FuelComp>();
			for (FuelComp item : fullcompList) {
				if (item.getNc() == 1)
					useList.add(item);
			}
		}
		return useList;
	}

	/** Расчет методики */
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		// Ordinals 3 (koks) and 4 (anod) report plain CO2 from their own formula; ordinals 0 to 2
		// report a CO2-equivalent total under pollutant code -1.
		if (getTechn() >= 3) {
			ScaleDouble val;
			if (getTechn() == 3)
				val = calcOutValue(OUT_E_CO2_KP);
			else
				val = calcOutValue(OUT_M_CO2_OBJ);
			setECO2(val);
			IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
			int index = getPollutants().indexOf(poll);
			// Repeated calc calls accumulate: an existing pollutant entry has the new value added
			// to its yearly emission instead of replacing it.
			if (index < 0) {
				IPollutantAir pollutant = new PollutantAir(CODE_CO2,
						PG_ZV.PG_CO2.getName());
				pollutant.setEmissionY(val.doubleValue());
				getPollutants().add(pollutant);
			} else {
				IPollutantAir pollutant = getPollutants().get(
						index);
				pollutant.setEmissionY(pollutant.getEmissionY()
						+ val.doubleValue());
			}
		} else {
			// The gases of the CO2-equivalent total: CO2 of the anodes, CF4 and C2F6 of the anode effect.
			setECF4(calcOutValue(OUT_E_CF4).mul(getVarSD(VAR_M_AL)));
			setEC2F6(calcOutValue(OUT_E_C2F6).mul(getVarSD(VAR_M_AL)));
			setECO2(calcOutValue(OUT_E_CO2).sub(calcOutValue(OUT_E_CO2EKV_PFU)));
			IPollutant poll = DustPollutants.getPollutant(-1);
			int index = getPollutants().indexOf(poll);
			if (index < 0) {
				IPollutantAir pollutant = new PollutantAir(-1, "Эквивалент CO2");
				pollutant.setEmissionY(calcOutValue(OUT_E_CO2).doubleValue());
				getPollutants().add(pollutant);
			} else {
				IPollutantAir pollutant = getPollutants().get(
						index);
				pollutant.setEmissionY(pollutant.getEmissionY()
						+ calcOutValue(OUT_E_CO2).doubleValue());
			}
		}
		// Marking dirty makes the next getFullList call clear the component list.
		fullListCleared = false;
		setDirty();
	}

	public ScaleDouble getF() {
		if (f == null)
			f = getSD(0.0);
		return f;
	}

	public double getFD() {
		return getF().doubleValue();
	}

	public void setF(ScaleDouble f) {
		this.f = f;
	}

	public void setF(double f) {
		this.f = getSD(f);
	}

	public TypeProd getTypeProd() {
		return typeProd;
	}

	/**
	 * Copies S and F of the chosen technology into the variables; for koks and anod both become
	 * 0.0.
	 */
	public void setTypeProd(TypeProd value) {
		typeProd = value;
		setVar(Allum.VAR_S_CF4, value.getS());
		setVar(Allum.VAR_F_C2F6_CF4, value.getF());
	}

	public void setCalcId(long id) {
		calcId = id;
	}

	public long getCalcId() {
		return calcId;
	}

	@Override
	public Class getCalcClass() {
		return Allum.class;
	}

	public int getGasCleanType() {
		return gasCleanType;
	}

	public void setGasCleanType(int val) {
		gasCleanType = val;
	}

	public int getTechn() {
		return typeProd.ordinal();
	}

	/**
	 * val is used as an enum ordinal; values outside 0..4 throw ArrayIndexOutOfBoundsException.
	 */
	public void setTechn(int val) {
		setTypeProd(TypeProd.values()[val]);
	}

	@Override
	public Object getDefVar(String name) {
		if (name.equals("w_см_с")) {
			return getSD(95.0);
		}
		if (name.equals("н_п")) {
			return getSD(1.4);
		}
		return super.getDefVar(name);
	}

	/** Возвращает результат по коду расчитываемго вещества */
	public ScaleDouble calcOutValue(String out) {
		if (OUT_AEM.equals(out)) {
			return getVarSD(VAR_AEF).mul(getVarSD(VAR_AED));
		}
		if (OUT_E_CF4.equals(out)) {
			// Example: aef 2, aed 1.5 gives aem 3; with S 0.143 for cwpb that is 3 × 0.143 / 1000
			// = 0.000429.
			return calcOutValue(OUT_AEM).mul(getVarSD(VAR_S_CF4)).div(1000);
		}
		if (OUT_E_C2F6.equals(out)) {
			// Same CF4 value scaled by the C2F6/CF4 ratio; with F 0.121 the example gives 0.000429
			// × 0.121 ≈ 0.0000519.
			return calcOutValue(OUT_AEM).mul(getVarSD(VAR_S_CF4)).div(1000)
					.mul(getVarSD(VAR_F_C2F6_CF4));
		}
		if (OUT_E_CO2EKV.equals(out)) {
			return getEcoCO2();
		}
		if (OUT_E_CO2EKV_PFU.equals(out)) {
			return calcOutValue(OUT_E_CF4).mul(PG_ZV.PG_PFU_1.getKoef())
					.add(calcOutValue(OUT_E_C2F6).mul(PG_ZV.PG_PFU_2.getKoef())).mul(getVarSD(VAR_M_AL));
		}
		if (OUT_M_AM_N.equals(out)) {
			return getVarSD(VAR_P_AM).mul(getVarSD(VAR_N_P).div(100));
		}
		if (OUT_M_AM_SZ.equals(out)) {
			return getVarSD(VAR_P_AM).mul(getVarSD(VAR_S_AM).add(getVarSD(VAR_Z_AM)).div(100));
		}
		if (OUT_M_CM_C.equals(out)) {
			// Without cleaning (type 0) both the specific gas emission and the uncleaned gas term
			// add to the mass; any other type counts only the first.
			if(gasCleanType == 0)
				return getVarSD(VAR_E_CM_F).div(1000).mul(getVarSD(VAR_W_CM_C).div(100)).add(
						getVarSD(VAR_P_CM_G).div(1000).mul(getVarSD(VAR_W_CM_C).div(100)));
			else return getVarSD(VAR_E_CM_F).div(1000).mul(getVarSD(VAR_W_CM_C).div(100));
		}
		if (OUT_P_CM_PSH.equals(out)) {
			// 0.785 is π/4, so this multiplies a tap-hole cross-section by the remaining factors;
			// k enters as (1 − k).
			return getSD(0.785).mul(getVarSD(VAR_D_L)).mul(getVarSD(VAR_D_L))
					.mul(getVarSD(VAR_H)).mul(getVarSD(VAR_Q)).mul(getVarSD(VAR_C))
					.mul(getVarSD(VAR_RHO_GAM)).mul(getSD(1.0).sub(getVarSD(VAR_K)))
					.mul(getVarSD(VAR_N_SH));
		}
		if (OUT_P_CM_F.equals(out)) {
			return getSD(1.0).sub(getVarSD(VAR_ETA_K))
					.mul(getVarSD(VAR_P_CM_G)).add(calcOutValue(OUT_P_CM_PSH));
		}
		if (OUT_M_DUST_C.equals(out)) {
			if(gasCleanType == 0)
				return getVarSD(VAR_E_DUST_F).div(1000).mul(getVarSD(VAR_W_DUST_C).div(100)).add(
						getVarSD(VAR_P_DUST_G).div(1000).mul(getVarSD(VAR_W_DUST_C).div(100)));
			else
				return getVarSD(VAR_E_DUST_F).div(1000).mul(getVarSD(VAR_W_DUST_C).div(100));
		}
		if (OUT_M_DUST_F.equals(out)) {
			return getSD(1.0).sub(getVarSD(VAR_ETA_K)).mul(getVarSD(VAR_P_DUST_G));
		}
		if (OUT_M_FOAM_C.equals(out)) {
			return getVarSD(VAR_P_FOAM_OUT).div(1000).mul(getVarSD(VAR_W_FOAM_C).div(100));
		}
		if (OUT_E_CO2_MO.equals(out)) {
			return getVarSD(VAR_P_SO2).div(1000).mul(
					getVarSD(VAR_ETA).mul(44).div(64));
		}
		if (OUT_E_CO2_SODB.equals(out)) {
			// Carbon left after subtracting moisture, sulphur, ash, gas, dust and foam, times 44/12,
			// plus the SO2-derived term.
			return getVarSD(VAR_P_AM).sub(calcOutValue(OUT_M_AM_N))
					.sub(calcOutValue(OUT_M_AM_SZ)).sub(calcOutValue(OUT_M_CM_C))
					.sub(calcOutValue(OUT_M_DUST_C)).sub(calcOutValue(OUT_M_FOAM_C))
					.mul(44).div(12).add(calcOutValue(OUT_E_CO2_MO));
		}
		if (OUT_E_CO2_OA.equals(out)) {
			return getVarSD(VAR_P_A).mul(
					getSD(100.0).sub(getVarSD(VAR_S_AM)).sub(getVarSD(VAR_Z_AM))
							.div(100)).sub(calcOutValue(OUT_M_DUST_C))
					.sub(calcOutValue(OUT_M_FOAM_C)).mul(44).div(12);
		}
		if (OUT_E_CO2.equals(out)) {
			// Only ordinal 0 (cwpb) uses the e_co2_oa branch; vss and hss, and also koks and anod
			// if reached, use e_co2_sodb.
			if (getTechn() > 0) {
				return calcOutValue(OUT_E_CO2EKV_PFU).add(calcOutValue(OUT_E_CO2_SODB).mul(getVarSD(VAR_M_AL)));
			} else {
				return calcOutValue(OUT_E_CO2EKV_PFU).add(calcOutValue(OUT_E_CO2_OA).mul(getVarSD(VAR_M_AL)));
			}
		}
		if (OUT_E_CO2_KP.equals(out)) {
			// 44/12 converts carbon mass to CO2 mass; example p_к 100, у_к 50, w_к_с 90 gives 100
			// × 0.5 × 0.9 × 44/12 = 165.
			return getVarSD(VAR_P_K).mul(getVarSD(VAR_U_K)).div(100)
					.mul(getVarSD(VAR_W_K_C).div(100)).mul(44).div(12);
		}
		if (OUT_M_CO2_OBJ.equals(out)) {
			// 0.066 of the coke fines mass is taken as carbon, then scaled by 44/12; ga 1000 gives
			// 242.
			return getVarSD(VAR_GA).mul(0.066).mul(44).div(12);
		}
		return getSD(0.0);
	}

	public String getDesc() {
		return toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}
}
