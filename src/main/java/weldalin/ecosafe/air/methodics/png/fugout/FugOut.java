/*
 * Computes fugitive CO2 and CH4 emissions from a hydrocarbon mixture as volume times gas content
 * times density. Calc mode 1 takes CO2 and CH4 content and the name from a chosen Mix. Any other
 * mode uses the values entered by hand. The measurement-conditions index selects the densities
 * from the Fuel tables. State round-trips through flat XML attributes under the fugout tag, and
 * calc pushes both results into the pollutant emission list.
 */
package weldalin.ecosafe.air.methodics.png.fugout;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.add.Mix;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import and.util.xml.XMLCoder;

import java.util.Map;

import org.xml.sax.Attributes;

//------------------------------------------------------------------------
// Расчет фугитивных выбросов CO2 и CH4
// E = FC * W * rho * 10^-2 (FC - тыс.м3, W - % об., rho - кг/м3)
//------------------------------------------------------------------------
public class FugOut extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "fugout";

	public static final int CODE_METHODICS = 65;

	private static final String TITLE = "Расчет фугитивных выбросов CO2 и CH4";

	public static final int[] GAS_LIST = new int[] { CODE_CO2, CODE_CH4 };

	// Расход углеводородной смеси за отчетный период, тыс.м3
	private Double mixVol;
	// Смесь по таблице 3.1 (режим 1 - табличные данные)
	private Mix mix;
	// Наименование смеси (режим 2 - фактические данные)
	private String mixName;
	// Содержание CO2 и CH4 в смеси, % об. (режим 2)
	private Double wCO2;
	/**
	 * The stored contents are kept in every mode, but the getters ignore them while mode 1 has a
	 * mix selected.
	 */
	private Double wCH4;
	// условия измерения: индекс в Fuel.MeansureConditions
	private int meansureConditions;

	public FugOut(long id) {
		super(id);
	}

	public FugOut(long id, int version) {
		super(id, version);
	}

	public FugOut() {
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
		xml.append("<" + TAG + " ");
		// Writes the raw fields, not the mode-dependent getters, so hand-entered contents survive
		// a switch to table mode.
		xml.append(field2Xml("calcmode", Integer.valueOf(getCalcMode())));
		xml.append(field2Xml("mixvol", mixVol));
		// The mix is saved by its code only. On load, Mix.getMix looks the code up again and gives
		// null for an unknown code.
		xml.append(field2Xml("mix", mix != null ? Integer.valueOf(mix.getCode()) : null));
		xml.append(field2Xml("mixname", mixName));
		xml.append(field2Xml("wco2", wCO2));
		xml.append(field2Xml("wch4", wCH4));
		xml.append(field2Xml("meanscond", Integer.valueOf(meansureConditions)));
		xml.append(field2Xml("precision", Integer.valueOf(getPrecision())));
		xml.append("/>");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setCalcMode(XMLCoder.getAttrIntValue(attr, "calcmode"));
		// A missing attribute leaves the matching field unchanged, null on a fresh object. mixname
		// is read raw, so a missing one sets it to null.
		if (attr.getValue("mixvol") != null)
			setMixVol(XMLCoder.getAttrDoubleValue(attr, "mixvol"));
		if (attr.getValue("mix") != null)
			setMix(Mix.getMix(XMLCoder.getAttrIntValue(attr, "mix")));
		mixName = attr.getValue("mixname");
		if (attr.getValue("wco2") != null)
			setWCO2(XMLCoder.getAttrDoubleValue(attr, "wco2"));
		if (attr.getValue("wch4") != null)
			setWCH4(XMLCoder.getAttrDoubleValue(attr, "wch4"));
		// The stored index must be valid for the Fuel density and condition arrays, or the later
		// lookups throw ArrayIndexOutOfBoundsException.
		setMeansCondInd(XMLCoder.getAttrIntValue(attr, "meanscond"));
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		// A null volume or content counts as zero, so an unfilled form yields zero emissions
		// instead of failing.
		double fc = mixVol != null ? mixVol.doubleValue() : 0;
		double w;
		w = getWCO2() != null ? getWCO2().doubleValue() : 0;
		// The factor 1e-2 turns percent into a fraction, and thousand m3 times kg/m3 gives tonnes.
		// For example, fc 10, w 2 and density 0.7 give 10 × 2 × 0.7 × 0.01 = 0.14.
		setECO2(fc * w * getDensCO2().doubleValue() * 1e-2);
		w = getWCH4() != null ? getWCH4().doubleValue() : 0;
		setECH4(fc * w * getDensCH4().doubleValue() * 1e-2);

		addPollutantEmission(CODE_CO2, getECO2D());
		addPollutantEmission(CODE_CH4, getECH4D());
	}

	public Double getMixVol() {
		return mixVol;
	}

	/**
	 * Unlike the mix and content setters, this one does not call setDirty.
	 */
	public void setMixVol(double mixVol) {
		this.mixVol = Double.valueOf(mixVol);
	}

	public Mix getMix() {
		return mix;
	}

	public void setMix(Mix mix) {
		this.mix = mix;
		setDirty();
	}

	/** В режиме табличных данных - наименование выбранной смеси */
	public String getMixName() {
		if (getCalcMode() == 1 && mix != null)
			return mix.getName();
		return mixName;
	}

	public void setMixName(String mixName) {
		this.mixName = mixName;
	}

	/** Содержание CO2, % об.: в режиме табличных данных - по выбранной смеси */
	public Double getWCO2() {
		if (getCalcMode() == 1 && mix != null)
			return Double.valueOf(mix.getWCO2());
		return wCO2;
	}

	public void setWCO2(double value) {
		wCO2 = Double.valueOf(value);
		setDirty();
	}

	/** Содержание CH4, % об.: в режиме табличных данных - по выбранной смеси */
	public Double getWCH4() {
		if (getCalcMode() == 1 && mix != null)
			return Double.valueOf(mix.getWCH4());
		return wCH4;
	}

	public void setWCH4(double value) {
		wCH4 = Double.valueOf(value);
		setDirty();
	}

	/** Плотность CO2 при выбранных условиях измерения, кг/м3 */
	public Double getDensCO2() {
		// Indexes the Fuel density table by the measurement-conditions index, so it has the same
		// range precondition as getMeansCondName.
		return Double.valueOf(Fuel.CO2Dens[meansureConditions]);
	}

	/** Плотность CH4 при выбранных условиях измерения, кг/м3 */
	public Double getDensCH4() {
		return Double.valueOf(Fuel.CH4Dens[meansureConditions]);
	}

	public int getMeansCondInd() {
		return meansureConditions;
	}

	public void setMeansCondInd(int v) {
		meansureConditions = v;
	}

	public String getMeansCondName() {
		return Fuel.MeansureConditions[meansureConditions];
	}

	public String getECO2S() {
		return getECO2().toString();
	}

	public String getECH4S() {
		return getECH4().toString();
	}

	public String getDesc() {
		return toString();
	}

	public String getPrintSumKeys() {
		// Groups printed totals by mixture name, which in table mode comes from the selected mix.
		return getMixName();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}
}
