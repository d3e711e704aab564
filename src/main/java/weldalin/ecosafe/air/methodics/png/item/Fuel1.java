/*
 * Holds one fuel entry of an emissions calculation and derives its CO2 flow as consumption times
 * emission factor times oxidation factor, each rounded to the set precision. A calculation mode
 * chooses between two sources of values. In table mode they come from an attached FuelKind, scaled
 * by a recalculation type. Otherwise they are entered or derived by hand from coke composition,
 * heat loss or carbon content. The unit code kei, the cached unit strings and the unit-code list
 * are kept in step through setKei and formDims, which the setters for aggregation state, kind,
 * emission-factor mode and recalculation type call. toXML writes the fields as attributes plus
 * child kind and component elements, and fromXML with addItem restores them in a fixed order.
 */
package weldalin.ecosafe.air.methodics.png.item;

import weldalin.common.Interval;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.XMLStore;
import weldalin.ecosafe.air.methodics.png.AggregationState;

import and.numeric.ScaleDouble;
import and.util.Utilities;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Fuel1 implements XMLStore {

	public static final String TAG = "fuel";

	/**
	 * Column offsets into the FieldDims unit tables; the KP, EFCO2 and WC offsets move by three
	 * per recalculation type, so typeRecalc 1 reads EFCO2 at index 2 + 3 = 5.
	 */
	private static final int DIM_FC = 0;
	private static final int DIM_KP = 1;
	private static final int DIM_EFCO2 = 2;
	private static final int DIM_WC = 3;

	/**
	 * Values of calcMode; getTypeRecalc and getAggregationState consult the kind only under
	 * CALCMODE_TABLE.
	 */
	public static final int CALCMODE_TABLE = 1;
	public static final int CALCMODE_HAND = 2;

	/**
	 * Aggregation-state codes compared with getTypeCode; getoF and getCalcOFMode handle
	 * PHASE_SOLID apart from the others.
	 */
	public static final int PHASE_SOLID = 1;
	public static final int PHASE_LICUID = 2;
	public static final int PHASE_GAS = 3;

	public static final int GAS_CONTENT_VOLUME = 0;
	public static final int GAS_CONTENT_MASSA = 1;

	public static final String[] CHECK_WC = {
			"для кокса(сухого)",
			"для коксующегося угля",
			"прочие виды топлива" };

	public static final String[] CHECK_OF = {
			"при 100% окисление топлива",
			"по фактическим данным о потерях тепла вследствие неполного сгорания",
			"по фактическим данным содержания углерода",
			"на основании среднегодовых данных о величине недожога",
			"в соответствии с паспортными данными котла" };

	private int number;

	private String name;

	private AggregationState type;

	private Interval interval;

	private double fc;

	/**
	 * Heat loss in percent used by oxidation mode 2; the default of 1 yields an oxidation factor
	 * of (100 - 1) / 100 = 0.99.
	 */
	private double q4 = 1;

	private double kp = 1;

	private double ncv;

	private double cca;

	private double ccf;

	private double rho;

	private double sKoks;

	private double aKoks;

	private double vKoks;

	private int kei;

	private double wC;

	private int calcOFMode = CALCMODE_TABLE;

	private int calcEFCO2Mode = CALCMODE_TABLE;

	private int calcUT = CALCMODE_TABLE;

	/**
	 * Recalculation type: 0 keeps fc as entered, while 1 and 2 derive fc from fc1 and pick kind
	 * coefficients at index typeRecalc - 1.
	 */
	private int typeRecalc = CALCMODE_TABLE;

	private double efCO2;

	private double fc1;

	private FieldDims dimList = new FieldDims();

	protected int[] PG_List = { PG_ZV.PG_CO2.getInd() };

	/**
	 * CO2 densities indexed in step with MeansureConditions; setMeansCondInd copies one of them
	 * into rho.
	 */
	public static double[] CO2Dens = { 1.9768, 1.8738, 1.8393 };

	public static double[] CH4Dens = { 0.717, 0.6797, 0.688 };

	public static String[] MeansureConditions = {
			"273,15 К (0°С); 101,325 кПа",
			"288,15 К (15°С); 101,325 кПа",
			"293,15 К (20°С); 101,325 кПа" };

	public List<FuelComp> fuelCompList;

	private String fc1Dim;

	private String kpDim;

	private String fcDim;

	private String efCO2Dim;

	private int meansureConditions = 0;

	private int precision = 3;

	/**
	 * Starts at 0, which matches neither CALCMODE constant, so kind-driven values stay off until
	 * setCalcMode(CALCMODE_TABLE) or fromXML sets it.
	 */
	private int calcMode;

	protected FuelKind kind;

	/**
	 * Falls back to the kind's name when no non-empty name is stored, and to "" when there is no
	 * kind either.
	 */
	public String getName() {
		if ((name != null) && (!"".equals(name)))
			return name;
		if (this.kind != null)
			return this.kind.getName();
		return "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public Interval getInterval() {
		if (this.interval == null) {
			this.interval = new Interval();
		}
		return this.interval;
	}

	public void setInterval(Interval interval) {

		this.interval = interval;
	}

	/**
	 * In table mode with a kind, the state comes from the kind's type and the stored type is
	 * ignored; otherwise an unset type defaults to solid and is kept.
	 */
	public AggregationState getAggregationState() {
		if ((getCalcMode() == CALCMODE_TABLE) && (getKind() != null))
			return AggregationState.getState(getKind().getType());
		if (this.type == null) {
			this.type = AggregationState.getState(PHASE_SOLID);
		}
		return this.type;
	}

	public String getAggregationStateName() {
		return getAggregationState().getName();
	}

	/**
	 * Also resets kei to the state's unit code, which clears the unit-code list and rebuilds the
	 * cached unit strings, so type must not be null.
	 */
	public void setAggregationState(AggregationState type) {
		this.type = type;
		setKei(type.getKei());
	}

	/**
	 * With a kind attached, the unit code is fixed by the recalculation type: 2 for type 1 and 5
	 * for any other; without a kind it is the stored kei.
	 */
	public int getCalcEI() {
		if (getKind() != null) {
			if ((getTypeRecalc() == 1)) {
				return 2;
			}
			return 5;
		}
		return getKei();
	}

	/**
	 * Appends the converted unit in parentheses only when it differs from kei, e.g. kei 0 with a
	 * kind and typeRecalc 1 gives name(0) + " (прив. " + name(2) + ")".
	 */
	public String getCalcEIName() {
		String result = FieldDims.findName(getKei(), DIM_FC);
		if (getKei() != getCalcEI()) {
			result = result + " (прив. " + FieldDims.findName(getCalcEI(), DIM_FC)
					+ ")";
		}
		return result;
	}

	public FuelKind getKind() {
		return this.kind;
	}

	/**
	 * Only a non-null kind that is a different instance is taken. Coefficients are pulled first,
	 * then kei and name are overwritten from the kind; returns whether anything changed.
	 */
	public boolean setKind(FuelKind fuelKind) {
		if ((fuelKind != null) && (getKind() != fuelKind)) {
			this.kind = fuelKind;
			fullRecalcKoef();
			setKei(fuelKind.getKei());
			setName(fuelKind.getName());
			return true;
		}
		return false;
	}

	protected Map<Integer, Double> emissions;

	protected List<Integer> KEIList = new ArrayList<Integer>();

	protected Map<Integer, Double> getEmissions() {
		if (this.emissions == null) {
			this.emissions = new HashMap();
		}
		return this.emissions;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getPrecision() {
		return this.precision;
	}

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Wraps a value in ScaleDouble at the instance precision, or at the given scale in the
	 * two-argument forms.
	 */
	public ScaleDouble getSD(double val) {
		return new ScaleDouble(val, getPrecision());
	}

	public ScaleDouble getSD(double val, int round) {
		return new ScaleDouble(val, round);
	}

	public ScaleDouble getSD(ScaleDouble val) {
		return new ScaleDouble(val.doubleValue(), getPrecision());
	}

	public ScaleDouble getSD(ScaleDouble val, int round) {
		return new ScaleDouble(val.doubleValue(), round);
	}

	/**
	 * Returns the stored field without recomputation, so fc may be stale until getFc has run.
	 */
	public double getFCI() {
		return getTypeRecalc() == 0 ? this.fc : this.fc1;
	}

	/**
	 * For type 1, fc = fc1 * kp; for type 2, fc = fc1 * kp * 0.001, e.g. 1000 * 0.768 * 0.001 =
	 * 0.768. Any other type keeps the stored fc. The rounded result is written back into the
	 * field.
	 */
	public double getFc() {
		switch (getTypeRecalc()) {
		case 1:
			this.fc = (getFc1() * getKp());
			break;
		case 2:
			this.fc = (getFc1() * getKp() * 0.001D);
		}
		this.fc = Utilities.round(this.fc, this.precision);
		return this.fc;
	}

	public void setFc(double fc) {
		this.fc = fc;
	}

	/**
	 * Unit text follows the recalculation type and is cached in fcDim, replacing the value
	 * formDims put there.
	 */
	public String getFCDim() {
		if (getTypeRecalc() == 1)
			this.fcDim = "т у.т.";
		else
			this.fcDim = "ТДж";
		return this.fcDim;
	}

	public double getFc1() {
		return this.fc1;
	}

	public void setFc1(double fc) {
		this.fc1 = fc;
	}

	public String getFC1Dim() {
		this.fc1Dim = getDim(DIM_FC);
		return this.fc1Dim;
	}

	/**
	 * In hand mode efCO2 is 3.664 * wC. For a solid fuel, mode 0 first sets wC = (100 - (A + V +
	 * S)) / 100, e.g. A=10, V=2, S=1 gives 0.87 and 3.188. Mode 1 sets wC = (100 - A - 0.47V) /
	 * 100, giving 0.8906 and 3.263. In other modes a non-zero stored value is kept. The rounded
	 * value is stored back.
	 */
	public double getEfCO2() {
		if (getCalcMode() == CALCMODE_HAND) {
			this.efCO2 = (3.664D * getWC());
			switch (getTypeCode()) {
			case 1:
				switch (getCalcEFCO2Mode()) {
				case 0:
					setWC((100.0D - (getAKoks() + getVKoks() + getSKoks())) / 100.0D);

					this.efCO2 = (3.664D * getWC());
					break;
				case 1:
					setWC((100.0D - getAKoks() - 0.47D * getVKoks()) / 100.0D);

					this.efCO2 = (3.664D * getWC());
				}
				break;
			}
		} else if (this.efCO2 == 0.0D) {
			this.efCO2 = (3.664D * getWC());
		}
		this.efCO2 = Utilities.round(this.efCO2, this.precision);
		return this.efCO2;
	}

	public void setEfCO2(double efCO2) {
		this.efCO2 = efCO2;
	}

	/**
	 * Unit for the emission factor at column DIM_EFCO2 shifted by three per recalculation type.
	 */
	public String getEFCO2Dim() {
		this.efCO2Dim = getDim(DIM_EFCO2 + getTypeRecalc() * 3);
		return this.efCO2Dim;
	}

	/**
	 * Unit for carbon content at column 3 + 3 * typeRecalc, e.g. 9 for type 2; the result is
	 * cached in efCO2Dim.
	 */
	public String getWCDim() {
		this.efCO2Dim = getDim(DIM_WC + getTypeRecalc() * 3);
		return this.efCO2Dim;
	}

	public double getQ4() {
		return this.q4;
	}

	public void setQ4(double q4) {
		this.q4 = q4;
	}

	public double getKp() {
		return this.kp;
	}

	public void setKp(double kp) {
		this.kp = kp;
	}

	public String getKpDim() {
		this.kpDim = getDim(DIM_KP + getTypeRecalc() * 3);
		return this.kpDim;
	}

	/**
	 * Refreshes every cached unit string from the current kei and recalculation type, so it must
	 * run after either of them changes.
	 */
	public void formDims() {
		this.fcDim = getDim(DIM_FC);
		this.efCO2Dim = getDim(DIM_EFCO2 + getTypeRecalc() * 3);
		this.kpDim = getDim(DIM_KP + getTypeRecalc() * 3);
		if (getTypeRecalc() == 1)
			this.fc1Dim = "т у.т.";
		else
			this.fc1Dim = "ТДж";
	}

	private double sOF;

	/**
	 * Stored factor that getoF returns only for a solid fuel whose oxidation mode is none of 1 to
	 * 3; toXML writes this raw value.
	 */
	public void setoF(double value) {
		this.sOF = value;
	}

	/**
	 * Solid fuels: mode 1 gives 1, mode 2 gives (100 - q4) / 100 (q4 = 2 gives 0.98), and mode 3
	 * gives 1 - cca / ccf (5 / 100 gives 0.95), or 1 when ccf is zero. Every other fuel gets 1.
	 */
	public double getoF() {
		double of = this.sOF;
		if (getTypeCode() == PHASE_SOLID) {
			switch (getCalcOFMode()) {
			case 1:
				of = 1.0D;
				break;
			case 2:
				of = (100.0D - getQ4()) / 100.0D;
				break;
			case 3:
				of = 1.0D;
				if (getCcf() != 0.0D)
					of = 1.0D - getCca() / getCcf();
				break;
			case 4:
			}
		} else {
			of = 1.0D;
		}
		of = Utilities.round(of, this.precision);
		return of;
	}

	/**
	 * Calls getFc and getEfCO2, which both rewrite their fields. For example, 0.768 * 3.188 * 0.98
	 * = 2.3994 rounds to 2.399 at precision 3.
	 */
	public double getflowCO2() {
		return Utilities.round(getFc() * getEfCO2() * getoF(), this.precision);
	}

	public double getNcv() {
		return this.ncv;
	}

	public void setNcv(double ncv) {
		this.ncv = ncv;
	}

	/**
	 * Non-solid fuels always report mode 1, matching the factor of 1 that getoF gives them.
	 */
	public int getCalcOFMode() {
		if (getTypeCode() == PHASE_SOLID) {
			return this.calcOFMode;
		}
		return 1;
	}

	public void setCalcOFMode(int calcOFMode) {
		this.calcOFMode = calcOFMode;
	}

	public void setCCA(double cca) {
		setCca(cca);
	}

	public void setCCF(double ccf) {
		setCcf(ccf);
	}

	public double getCca() {
		return this.cca;
	}

	public void setCca(double cca) {
		this.cca = cca;
	}

	public double getCcf() {
		return this.ccf;
	}

	public void setCcf(double ccf) {
		this.ccf = ccf;
	}

	public int getCalcEFCO2Mode() {
		return this.calcEFCO2Mode;
	}

	/**
	 * Mode 1 sets kei 0 for a solid fuel and 1 for a gas, leaving a liquid's kei as it is. Each
	 * change goes through setKei and so resets the unit list.
	 */
	public void setCalcEFCO2Mode(int calcEFCO2Mode) {
		this.calcEFCO2Mode = calcEFCO2Mode;
		switch (calcEFCO2Mode) {
		case 1:
			switch (getTypeCode()) {
			case 1:
				setKei(0);
				break;
			case 3:
				setKei(1);
			}
			break;
		// Mode 3 sets kei 1 and then falls into the empty mode-2 case, so mode 2 itself leaves kei
		// unchanged.
		case 3:
			setKei(1);
		case 2:
		}
	}

	public void setSKoks(double sKoks) {
		this.sKoks = sKoks;
	}

	public double getSKoks() {
		return this.sKoks;
	}

	public void setAKoks(double aKoks) {
		this.aKoks = aKoks;
	}

	public double getAKoks() {
		return this.aKoks;
	}

	public void setVKoks(double vKoks) {
		this.vKoks = vKoks;
	}

	public double getVKoks() {
		return this.vKoks;
	}

	public List<FuelComp> getFuelCompList() {
		if (this.fuelCompList == null) {
			this.fuelCompList = new ArrayList();
		}
		return this.fuelCompList;
	}

	public double getRho() {
		return this.rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}

	public int getTypeCode() {
		return getAggregationState().getCode();
	}

	/**
	 * Appends a unit code only when it is absent, keeping the list free of duplicates.
	 */
	private void addKei(int kei) {
		if (!this.KEIList.contains(Integer.valueOf(kei)))
			this.KEIList.add(Integer.valueOf(kei));
	}

	/**
	 * Builds the allowed unit codes from phase and emission-factor mode. In mode 1 that is the
	 * kind's code, or 0 for solid and 1 otherwise; in modes 2 and 3 it is fixed codes.
	 * Combinations without a case leave the list empty.
	 */
	public List<Integer> getKEIList() {
		// The list is built only while it is empty; once setKei has run it holds just that one
		// code and this switch is skipped.
		if (this.KEIList.size() == 0) {
			switch (getTypeCode()) {
			case 1:
				switch (this.calcEFCO2Mode) {
				case 1:
					if (getKind() != null)
						this.KEIList.add(Integer.valueOf(getKind().getKei()));
					else
						this.KEIList.add(Integer.valueOf(0));
					break;
				case 2:
					this.KEIList.add(Integer.valueOf(0));
					break;
				case 3:
					this.KEIList.add(Integer.valueOf(0));
					this.KEIList.add(Integer.valueOf(1));
				}
				break;
			case 2:
				switch (this.calcEFCO2Mode) {
				case 1:
					if (getKind() != null)
						this.KEIList.add(Integer.valueOf(getKind().getKei()));
					else
						this.KEIList.add(Integer.valueOf(1));
					break;
				case 2:
				case 3:
					this.KEIList.add(Integer.valueOf(0));
					this.KEIList.add(Integer.valueOf(1));
				}
				break;
			case 3:
				switch (this.calcEFCO2Mode) {
				case 1:
					if (getKind() != null)
						this.KEIList.add(Integer.valueOf(getKind().getKei()));
					else
						this.KEIList.add(Integer.valueOf(1));
					break;
				case 2:
				case 3:
					this.KEIList.add(Integer.valueOf(1));
				}
				break;
			}
		}

		return this.KEIList;
	}

	public int getKei() {
		return this.kei;
	}

	/**
	 * Replaces the unit list with this single code and rebuilds the unit strings, discarding any
	 * list built by getKEIList.
	 */
	public void setKei(int kei) {
		this.kei = kei;
		this.KEIList.clear();
		this.KEIList.add(Integer.valueOf(kei));
		formDims();
	}

	public int getCalcUT() {
		return this.calcUT;
	}

	public void setCalcUT(int calcUT) {
		this.calcUT = calcUT;
	}

	/**
	 * Units are refreshed before the coefficients are reloaded, and both read the new type.
	 */
	public void setTypeRecalc(int typeRecalc) {
		this.typeRecalc = typeRecalc;
		formDims();
		fullRecalcKoef();
	}

	/**
	 * Overwrites kp, efCO2 and wC from the kind at index typeRecalc - 1, discarding hand-entered
	 * values; it does nothing in hand mode or with type 0.
	 */
	private void fullRecalcKoef() {
		if ((getKind() != null) && (getTypeRecalc() > 0)) {
			this.kp = getKind().getKp(getTypeRecalc() - 1);
			this.efCO2 = getKind().getKCO2(getTypeRecalc() - 1);
			this.wC = getKind().getWC(getTypeRecalc() - 1);
		}
	}

	/**
	 * Hand mode always reports type 0, which disables the fc1 conversion and the unit-column
	 * offsets.
	 */
	public int getTypeRecalc() {
		if (getCalcMode() == CALCMODE_TABLE)
			return this.typeRecalc;
		return 0;
	}

	public void setWC(double value) {
		this.wC = value;
	}

	public double getWC() {
		return this.wC;
	}

	/**
	 * Returns "" when no unit code is allowed; otherwise it looks up kei, not the list entries, in
	 * the column ind.
	 */
	private String getDim(int ind) {
		if (getKEIList().size() == 0)
			return "";
		return FieldDims.findHtml(getKei(), ind);
	}

	/**
	 * The element is named after the runtime class, with scalar fields as attributes and the kind
	 * and components as nested elements.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();

		xml.append("<" + getClass().getName() + " ");
		xml.append(XMLCoder.field2Xml("name", getName()));
		if (getAggregationState() != null)
			xml.append(XMLCoder.field2Xml("type", Integer
					.valueOf(getAggregationState().getCode())));
		// Written through getFc, so the value is recomputed and rounded, while fc1 is written as
		// stored.
		xml.append(XMLCoder.field2Xml("fc", Double.valueOf(getFc())));
		xml.append(XMLCoder.field2Xml("fc1", Double.valueOf(getFc1())));
		xml.append(XMLCoder.field2Xml("q4", Double.valueOf(getQ4())));
		xml.append(XMLCoder.field2Xml("kp", Double.valueOf(getKp())));
		xml.append(XMLCoder.field2Xml("ncv", Double.valueOf(getNcv())));
		xml.append(XMLCoder.field2Xml("cca", Double.valueOf(getCca())));
		xml.append(XMLCoder.field2Xml("ccf", Double.valueOf(getCcf())));
		xml.append(XMLCoder.field2Xml("rho", Double.valueOf(getRho())));
		xml.append(XMLCoder.field2Xml("skoks", Double.valueOf(getSKoks())));
		xml.append(XMLCoder.field2Xml("akoks", Double.valueOf(getAKoks())));
		xml.append(XMLCoder.field2Xml("vkoks", Double.valueOf(getVKoks())));
		xml.append(XMLCoder.field2Xml("kei", Integer.valueOf(getKei())));
		xml.append(XMLCoder.field2Xml("wco2", Double.valueOf(getWC())));
		// Emission and oxidation factors are taken from the raw fields, not from their computing
		// getters.
		xml.append(XMLCoder.field2Xml("efco2", Double.valueOf(this.efCO2)));
		xml.append(XMLCoder.field2Xml("of", Double.valueOf(this.sOF)));
		xml.append(XMLCoder.field2Xml("calcofmode",
				Integer.valueOf(getCalcOFMode())));
		xml.append(XMLCoder.field2Xml("calcmode", Integer.valueOf(getCalcMode())));
		xml.append(XMLCoder.field2Xml("calcefco2mode",
				Integer.valueOf(getCalcEFCO2Mode())));
		xml.append(XMLCoder.field2Xml("calcut", Integer.valueOf(getCalcUT())));
		xml.append(XMLCoder.field2Xml("typerecalc",
				Integer.valueOf(getTypeRecalc())));
		xml.append(XMLCoder.field2Xml("number", Integer.valueOf(getNumber())));
		xml.append(">");

		if (getKind() != null)
			xml.append(getKind().toXML());

		for (FuelComp fuelComp : getFuelCompList()) {
			xml.append(fuelComp.toXML());
		}

		xml.append("</" + getClass().getName() + ">");

		return xml.toString();
	}

	/**
	 * Restores attributes in an order that later setters depend on; a kind added afterwards
	 * through addItem overwrites kei and name, plus kp, efCO2 and wC in table mode with a type
	 * above 0.
	 */
	public void fromXML(Attributes attr) {
		// Set first because getAggregationState, getTypeRecalc and the unit strings read calcMode
		// during the following setters.
		setCalcMode(XMLCoder.getAttrIntValue(attr, "calcmode"));
		setName(attr.getValue("name"));
		String s = attr.getValue("type");
		if (s != null)
			setAggregationState(AggregationState.getState(Integer.parseInt(s)));
		setFc(XMLCoder.getAttrDoubleValue(attr, "fc"));
		setFc1(XMLCoder.getAttrDoubleValue(attr, "fc1"));
		setQ4(XMLCoder.getAttrDoubleValue(attr, "q4"));
		setKp(XMLCoder.getAttrDoubleValue(attr, "kp"));
		setNcv(XMLCoder.getAttrDoubleValue(attr, "ncv"));
		setCca(XMLCoder.getAttrDoubleValue(attr, "cca"));
		setCcf(XMLCoder.getAttrDoubleValue(attr, "ccf"));
		setRho(XMLCoder.getAttrDoubleValue(attr, "rho"));
		setSKoks(XMLCoder.getAttrDoubleValue(attr, "skoks"));
		setAKoks(XMLCoder.getAttrDoubleValue(attr, "akoks"));
		setVKoks(XMLCoder.getAttrDoubleValue(attr, "vkoks"));
		setWC(XMLCoder.getAttrDoubleValue(attr, "wco2"));
		setEfCO2(XMLCoder.getAttrDoubleValue(attr, "efco2"));
		setoF(XMLCoder.getAttrDoubleValue(attr, "of"));
		setCalcOFMode(XMLCoder.getAttrIntValue(attr, "calcofmode"));
		setCalcEFCO2Mode(XMLCoder.getAttrIntValue(attr, "calcefco2mode"));
		setCalcUT(XMLCoder.getAttrIntValue(attr, "calcut"));
		// Reloads kp, efCO2 and wC from a kind that is already attached, replacing the values read
		// just above.
		setTypeRecalc(XMLCoder.getAttrIntValue(attr, "typerecalc"));
		setNumber(XMLCoder.getAttrIntValue(attr, "number"));
		// Applied last so the stored unit code overrides the codes that setAggregationState and
		// setCalcEFCO2Mode assigned, and the units are rebuilt from it.
		setKei(XMLCoder.getAttrIntValue(attr, "kei"));
	}

	public int getMeansCondInd() {
		return this.meansureConditions;
	}

	/**
	 * The index must be 0 to 2 to match CO2Dens; rho is overwritten with that density.
	 */
	public void setMeansCondInd(int value) {
		this.meansureConditions = value;
		this.rho = CO2Dens[this.meansureConditions];
	}

	public String getMeansCondName() {
		return MeansureConditions[this.meansureConditions];
	}

	public AbstractXMLParser getChildParser() {
		return null;
	}

	/**
	 * Components are appended to the list, while a kind goes through setKind, which ignores the
	 * same instance.
	 */
	public void addItem(Object item) {
		if ((item instanceof FuelComp)) {
			getFuelCompList().add((FuelComp) item);
		}
		if ((item instanceof FuelKind))
			setKind((FuelKind) item);
	}

	public int getCalcMode() {
		return this.calcMode;
	}

	public void setCalcMode(int calcMode) {
		this.calcMode = calcMode;
	}

}
