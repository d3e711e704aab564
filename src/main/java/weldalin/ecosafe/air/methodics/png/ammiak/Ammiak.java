/*
 * Computes a yearly CO2 emission: calc multiplies RMC by the emission factor, subtracts R, and
 * adds the result onto the CO2 entry of the pollutant list. Most getters branch on the calculation
 * mode. In CM_TABLE they derive values from the selected FuelKind, indexed by typeRecalc. In
 * CM_MANUAL they return stored fields or compute values from coke analysis or gas components. Unit
 * labels and the cached KEI list depend on mode, aggregation state and typeRecalc. toXML and
 * fromXML round-trip the state as attributes.
 */
package weldalin.ecosafe.air.methodics.png.ammiak;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Ammiak extends AbstractPGMethodics {
	public final static String TAG = "Ammiak";
	private final static long serialVersionUID = 1L;
	public static final int CODE_METHODICS = 86;
	private static final String TITLE = "Расчет выбросов ПГ от производства аммиака";
	public static final int[] GAS_LIST = new int[] { CODE_CO2 };
	
	/**
	 * These are offsets into FieldDims. KP and EFCO2 are shifted by typeRecalc * 3, so each
	 * recalculation type has its own group of three unit columns; for example, typeRecalc 1 gives
	 * 4 for KP and 5 for EFCO2.
	 */
	private final static int DIM_FC = 0;
	private final static int DIM_KP = 1;
	private final static int DIM_EFCO2 = 2;
	private final static int DIM_WC = 3;

	private List<DopInfo> fullcompList = new ArrayList<DopInfo>();
	private FieldDims dimList = new FieldDims();
	private ScaleDouble r;

	private String fcDim;

	private ScaleDouble wC;
	private ScaleDouble kp;
	private ScaleDouble efCO2;
	private List<Integer> KEIList;
	private AggregationState type;
	private String keiName;
	private String efCO2Dim;
	private String kpDim;
	private String fc1Dim;
	private ScaleDouble aKoks;
	private ScaleDouble vKoks;
	private ScaleDouble sKoks;
	private ScaleDouble rho;
	private String fuelName;
	private FuelKind fuelKind;

	public final static int CM_TABLE = 1;
	public final static int CM_MANUAL = 2;
	private int kei;
	private ScaleDouble of;
	private int typeRecalc = 1;
	private ScaleDouble fc;
	private ScaleDouble rmc1;
	private ScaleDouble rmc;
	private int meansCondInd;
	private int calcEFCO2Mode = CM_TABLE;

	public List<FuelComp> fuelCompList = new ArrayList<FuelComp>();

	
	public ScaleDouble getR() {
		// The lazy zero lets calc subtract R even when R was never set or loaded.
		if(r==null) r = getSD(0);
		return r;
	}
	public Double getRD() {
		return getR().doubleValue();
	}
	
	public void setR(ScaleDouble r) {
		this.r = r;
	}
	public void setRD(Double r) {
		this.r = getSD(r);
	}

	/**
	 * This array runs parallel to MeansureConditions: the same index gives the CO2 density for
	 * that condition label. setMeansCondInd copies the chosen density into rho.
	 */
	public static double[] CO2Dens = new double[]{1.9768, 1.8738, 1.8393};
	public static String[] MeansureConditions = new String[]{"273,15 К (0°С); 101,325 кПа", "288,15 К (15°С); 101,325 кПа", "293,15 К (20°С); 101,325 кПа"};
	
	
	/**
	 * конструктор
	 */

	public Ammiak(long id) {
		super(id);
	}

	public Ammiak(long id, int version) {
		super(id, version);
	}

	public Ammiak() {
		super(0L);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	/**
	 * The values come from the derived getters, so efco2, wc, kp and rmc hold what table mode
	 * computed rather than the raw fields. Attribute names, including the spelling "aggreagtion",
	 * must match the ones fromXML reads.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		// openTag
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("precision", getPrecision()));
		xml.append(field2Xml("fuelname", getFuelName()));
		xml.append(field2Xml("calcmode", getCalcMode()));
		xml.append(field2Xml("calcefco2mode", getCalcEFCO2Mode()));
		xml.append(field2Xml("efco2", getEfCO2D()));
		xml.append(field2Xml("wc", getWCD()));
		xml.append(field2Xml("kp", getKpD()));
		xml.append(field2Xml("typerecalc", getTypeRecalc()));
		xml.append(field2Xml("rmc", getRMC()));
		xml.append(field2Xml("rmc1", getRMC1()));
		if (getFuelKind() != null)
			xml.append(field2Xml("fuelkind", getFuelKind().getCode()));
		xml.append(field2Xml("kei", getKei()));
		xml.append(field2Xml("aggreagtion", getAggregationState()
				.getCode()));
		xml.append(field2Xml("akoks", getAKoks()));
		xml.append(field2Xml("vkoks", getVKoks()));
		xml.append(field2Xml("skoks", getSKoks()));
		xml.append(field2Xml("meanscondind", getMeansCondInd()));
		xml.append(field2Xml("of", getOFD()));
		xml.append(field2Xml("r", getR()));
		xml.append('>');

		// Components are written as child elements, DopInfo entries before FuelComp entries;
		// fromXML reads only attributes.
		for (DopInfo comp : getCompList()) {
			xml.append(comp.toXML());
		}
		for (FuelComp comp : getFuelCompList()) {
			xml.append(comp.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setCalcMode(XMLCoder.getAttrIntValue(attr, "calcmode"));
		setCalcEFCO2Mode(XMLCoder.getAttrIntValue(attr, "calcefco2mode"));
		// The fuel kind is set before typerecalc, because setTypeRecalc rebuilds unit labels
		// through getKei, which reads the fuel kind in table mode.
		String s = attr.getValue("fuelkind");
		if (s != null) {
			FuelKindDAO dao = new FuelKindDAO();
			setFuelKind(dao.findFuelKind(s));
		}
		setFuelName(attr.getValue("fuelname"));
		setTypeRecalc(XMLCoder.getAttrIntValue(attr, "typerecalc"));
		setAggregationState(AggregationState.getState(XMLCoder
				.getAttrIntValue(attr, "aggreagtion")));
		setMeansCondInd(XMLCoder.getAttrIntValue(attr, "meanscondind"));
		// This runs after setCalcEFCO2Mode, so the saved kei replaces the value that setter
		// derives.
		setKei(XMLCoder.getAttrIntValue(attr, "kei"));
		setEfCO2(XMLCoder.getAttrDoubleValue(attr, "efco2"));
		setWC(XMLCoder.getAttrDoubleValue(attr, "wc"));
		setKp(XMLCoder.getAttrDoubleValue(attr, "kp"));
		setRMC(XMLCoder.getAttrDoubleValue(attr, "rmc"));
		setRMC1(XMLCoder.getAttrDoubleValue(attr, "rmc1"));
		setAKoks(XMLCoder.getAttrDoubleValue(attr, "akoks"));
		setVKoks(XMLCoder.getAttrDoubleValue(attr, "vkoks"));
		setSKoks(XMLCoder.getAttrDoubleValue(attr, "skoks"));
		setOF(XMLCoder.getAttrDoubleValue(attr, "of"));
		setRD(XMLCoder.getAttrDoubleValue(attr, "r"));
	}

	public List<DopInfo> getCompList() {
		return fullcompList;
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		ScaleDouble eCO2 = getSD(0);
		ScaleDouble fc = getSD(0);
		
		{
			
			eCO2 = getRMC().mul(getEfCO2()).sub(getR());
			setECO2(eCO2);
		}

		{
			// With no CO2 entry yet, a new one is added carrying this emission. Otherwise the
			// emission is added onto the existing yearly value rather than replacing it.
			IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
			int index = getPollutants().indexOf(poll);
			if (index < 0) {
				IPollutantAir pollutant = new PollutantAir(CODE_CO2,
						PG_ZV.PG_CO2.getName());
				pollutant.setEmissionY(getECO2D());
				getPollutants().add(pollutant);
			} else {
				IPollutantAir pollutant = getPollutants().get(index);
				pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
			}
		}
		setDirty();
	}

	@Override
	public Class getCalcClass() {
		return Ammiak.class;
	}

	public void addItem(Object item) {
		if (item instanceof DopInfo) {
			getCompList().add((DopInfo) item);
		}
		if (item instanceof FuelComp) {
			getFuelCompList().add((FuelComp) item);
		}
	}

	/**
	 * In manual mode keiName is returned as stored and may be null.
	 */
	public String getNKei() {
		if (getCalcMode() == CM_TABLE) {
			return (getFuelKind() != null) ? getFuelKind().getKeiName() : "";
		} else
			return keiName;
	}

	public FuelKind getFuelKind() {
		return fuelKind;
	}

	public void setFuelKind(FuelKind kind) {
		fuelKind = kind;
	}

	public void formDims() {
		fcDim = getDim(DIM_FC);
		efCO2Dim = getDim(DIM_EFCO2 + getTypeRecalc() * 3);
		kpDim = getDim(DIM_KP + getTypeRecalc() * 3);
		if (getTypeRecalc() == 1)
			fc1Dim = "т у.т.";
		else
			fc1Dim = "ТДж";
	}

	public ScaleDouble getKp() {
		// The table value is read at index typeRecalc - 1, so typeRecalc 1 reads the first entry.
		if (getCalcMode() == CM_TABLE && getFuelKind() != null)
			return getSD(getFuelKind().getKp(typeRecalc - 1));
		else {
			if (kp == null)
				kp = getSD(0);
			return kp;
		}
	}

	public double getKpD() {
		return getKp().doubleValue();
	}

	public void setKp(double value) {
		kp = getSD(value);
	}

	public void setKp(ScaleDouble value) {
		kp = value;
	}

	public String getKpDim() {
		kpDim = getDim(DIM_KP + getTypeRecalc() * 3);
		return kpDim;
	}

	/**
	 * This returns an empty label whenever the KEI list is empty, even though the lookup itself
	 * uses getKei rather than the list.
	 */
	private String getDim(int ind) {
		if (getKEIList().size() == 0)
			return "";
		else {
			return FieldDims.findHtml(getKei(), ind);
		}
	}

	public int getTypeCode() {
		if (getAggregationState() == null)
			return -1;
		return getAggregationState().getCode();
	}

	public AggregationState getAggregationState() {
		// The state defaults lazily to code 1, unlike getAggregation, which returns an empty
		// string while no state is set.
		if (type == null) {
			type = AggregationState.getState(1);
		}
		return type;
	}

	public String getAggregation() {
		if (type == null)
			return "";
		else
			return type.getName();
	}

	public void setAggregationState(AggregationState value) {
		type = value;
		// Nulling the cache makes getKEIList rebuild from the new state on its next call.
		KEIList = null;
	}

	public String getFuelName() {
		if (getCalcMode() == CM_TABLE && getFuelKind() != null)
			return getFuelKind().getName();
		else
			return fuelName;
	}

	public void setFuelName(String value) {
		fuelName = value;
	}

	/**
	 * The list is cached but rebuilt whenever it is empty. In manual mode, type code 1 gives [0],
	 * or [0, 1] with manual EFCO2 mode. Code 3 gives [1], code 2 gives [0, 1], and other codes
	 * leave the list empty.
	 */
	public List<Integer> getKEIList() {
		if (KEIList == null)
			KEIList = new ArrayList<Integer>();
		if (KEIList.size() == 0) {
			if (getCalcMode() == CM_TABLE) {
				if (getFuelKind() != null)
					KEIList.add(getFuelKind().getKei());
			} else {

				switch (getTypeCode()) {
				case 1:
					KEIList.add(0);
					if (calcEFCO2Mode == CM_MANUAL)
						KEIList.add(1);
					break;
				case 3:
					KEIList.add(1);
					break;
				case 2:
					KEIList.add(0);
					KEIList.add(1);
					break;
				default:
				}
			}
		}
		return KEIList;
	}

	public void setRMC1(double value) {
		rmc1 = getSD(value);
	}

	public ScaleDouble getRMC1() {
		if (rmc1 == null) {
			rmc1 = getSD(0);
		}
		return rmc1;
	}

	public double getRMC1D() {
		return getRMC1().doubleValue();
	}

	public String getFC1Dim() {
		if (getTypeRecalc() == 1)
			fc1Dim = "т у.т.";
		else
			fc1Dim = "ТДж";
		return fc1Dim;
	}

	public int getKei() {
		if (getCalcMode() == CM_TABLE && getFuelKind() != null)
			return getFuelKind().getKei();
		else
			return kei;
	}

	public void setKei(int kei) {
		this.kei = kei;
	}

	public void setTypeRecalc(int typerecalc) {
		this.typeRecalc = typerecalc;
		formDims();
	}

	public int getTypeRecalc() {
		return typeRecalc;
	}

	public int getCalcEFCO2Mode() {
		// Table calculation mode always reports CM_TABLE. In manual mode, type code 2 also writes
		// CM_TABLE back into the field, and that change persists.
		if (getCalcMode() == CM_TABLE)
			return CM_TABLE;
		else {
			if (getTypeCode() == 2)
				calcEFCO2Mode = CM_TABLE;
			return calcEFCO2Mode;
		}
	}

	public void setCalcEFCO2Mode(int calcmode) {
		calcEFCO2Mode = calcmode;
		KEIList = null;
		// For CM_TABLE, type code 1 sets kei to 0, code 3 sets it to 1, and other codes keep it. A
		// mode value of 3 sets kei to 1, while CM_MANUAL keeps it. Every path ends in formDims.
		switch (calcmode) {
		case CM_TABLE:
			switch (getTypeCode()) {
			case 1:
				kei = 0;
				formDims();
				return;
			case 3:
				break;
			default:
				formDims();
				return;
			}
			kei = 1;
			break;
		case 3:
			kei = 1;
			break;
		}
		formDims();
	}

	public void setEfCO2(double value) {
		efCO2 = getSD(value);
	}

	public void setEfCO2(ScaleDouble value) {
		efCO2 = value;
	}

	public ScaleDouble getEfCO2() {
		// Manual mode with type code 3 sums the gas components. In table EFCO2 mode each adds
		// contentv * nc; otherwise each adds contentm * nc * 44.011 / getMMassa. The sum is then
		// scaled by rho / 100, so one component with contentv 90, nc 1 and rho 1.9768 gives
		// 1.77912. Every other case returns WC * 3.664, so WC 0.8 gives 2.9312.
		if (getCalcMode() == CM_MANUAL && getTypeCode() == 3) {
			ScaleDouble ef = getSD(0);
			for (FuelComp comp : fuelCompList) {
				if (getCalcEFCO2Mode() == CM_TABLE) {
					ef = ef.add(comp.getContentv().mul(comp.getNc()));
				} else {
					ef = ef.add(comp.getContentm().mul(comp.getNc())
							.mul(44.011).div(comp.getMMassa()));
				}

			}
			ef = ef.mul(getRho()).div(100);
			return ef;
		} else
			return getWC().mul(3.664);
	}

	public double getEfCO2D() {
		return getEfCO2().doubleValue();
	}

	public String getEFCO2Dim() {
		efCO2Dim = getDim(DIM_EFCO2 + getTypeRecalc() * 3);
		return efCO2Dim;
	}

	public void setRMC(double value) {
		rmc = getSD(value);
	}

	public ScaleDouble getRMC() {
		// Table mode derives RMC as RMC1 * Kp, scaled by 0.001 when typeRecalc is 2, so RMC1 1000
		// and Kp 1.2 give 1200 or 1.2. Any other typeRecalc, or manual mode, falls through to the
		// stored value.
		if (getCalcMode() == CM_TABLE) {
			switch (getTypeRecalc()) {
			case 1:
				return getRMC1().mul(getKp());

			case 2:
				return getRMC1().mul(getKp()).mul(0.001);

			}
		}
		if (rmc == null) {
			rmc = getSD(0);
		}
		return rmc;
	}

	public double getRMCD() {
		return getRMC().doubleValue();
	}

	public void setAKoks(double value) {
		aKoks = getSD(value);
	}

	public ScaleDouble getAKoks() {
		if (aKoks == null)
			aKoks = getSD(0);
		return aKoks;
	}

	public double getAKoksD() {
		return getAKoks().doubleValue();
	}

	public void setVKoks(double value) {
		vKoks = getSD(value);
	}

	public ScaleDouble getVKoks() {
		if (vKoks == null)
			vKoks = getSD(0);
		return vKoks;
	}

	public double getVKoksD() {
		return getVKoks().doubleValue();
	}

	public void setSKoks(double value) {
		sKoks = getSD(value);
	}

	public ScaleDouble getSKoks() {
		if (sKoks == null)
			sKoks = getSD(0);
		return sKoks;
	}

	public double getSKoksD() {
		return getSKoks().doubleValue();
	}

	public String getWCDim() {
		return getDim(DIM_WC);
	}

	public void setWC(double value) {
		wC = getSD(value);
	}

	public ScaleDouble getWC() {
		// The derived value is written back into wC. Table mode takes the fuel kind entry at
		// typeRecalc - 1, or 0 without a fuel kind. Manual type code 1 with table EFCO2 mode uses
		// (100 - A - V - S) / 100, so 10, 2 and 1 give 0.87. Otherwise the stored value is kept.
		if (getCalcMode() == CM_TABLE) {
			wC = (getFuelKind() != null) ? getSD(getFuelKind().getWC(
					typeRecalc - 1)) : getSD(0);
		} else if (getTypeCode() == 1 && getCalcEFCO2Mode() == CM_TABLE) {
			wC = getSD(100).sub(getAKoks().add(getVKoks()).add(getSKoks()))
					.div(100);
		}
		if (wC == null)
			wC = getSD(0);

		return wC;
	}

	public double getWCD() {
		return getWC().doubleValue();
	}

	public void setOF(double value) {
		of = getSD(value);
	}

	public ScaleDouble getOF() {
		if (of == null)
			of = getSD(1);
		return of;
	}

	public double getOFD() {
		return getOF().doubleValue();
	}

	public List<FuelComp> getFuelCompList() {
		return fuelCompList;
	}

	public int getMeansCondInd() {
		return meansCondInd;
	}

	public void setMeansCondInd(int meansCondInd) {
		this.meansCondInd = meansCondInd;
		// Indices outside 0..2 leave rho unchanged, so it reads 0 if it was never set.
		if (this.meansCondInd >= 0 && this.meansCondInd <= 2)
			rho = getSD(CO2Dens[this.meansCondInd]);
	}

	public ScaleDouble getRho() {
		if (rho == null)
			rho = getSD(0);
		return rho;
	}

	public double getRhoD() {
		return getRho().doubleValue();
	}

	public String getDesc() {
		return toString();
	}

	public void addFuelComp(GazComp gazComp) {
		FuelComp fuelComp = new FuelComp(getPrecision());
		fuelComp.setGazComp(gazComp);
		getFuelCompList().add(fuelComp);
	}

	public int[] getGazList() {
		return GAS_LIST;
	}
}
