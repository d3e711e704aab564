/*
 * Computes the annual CO2 emission from ammonia production from a list of DopInfo components. For
 * each component it multiplies M by EF by F, adds the products, and subtracts the amount r. It
 * then stores the result and writes it into the CO2 pollutant entry. XML output puts precision and
 * r in the opening tag, with each component's XML nested inside. fromXML restores only those two
 * attributes; components come in through addItem.
 */
package weldalin.ecosafe.air.methodics.png.ammiak;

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

/**
 * Расчет объемов выбросов парниковых газов при производстве аммиака
 * 
 */
public class AmmiakList extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "Ammiak";
	public static final int CODE_METHODICS = 86;
	private static final String TITLE = "Расчет выбросов ПГ от производства аммиака";
	public static final int[] GAS_LIST = new int[] { CODE_CO2 };
	// вычитается из суммарного выброса CO2
	private ScaleDouble r;

	/**
	 * Lazily creates r as zero, so this getter never returns null and toXML and calc can use it
	 * without checks.
	 */
	public ScaleDouble getR() {
		if (r == null) {
			r = getSD(0.0d);
		}
		return r;
	}

	public Double getRD() {
		return getR().doubleValue();
	}

	public void setR(ScaleDouble r) {
		this.r = r;
	}

	/**
	 * A null value throws NullPointerException when it is unboxed.
	 */
	public void setRD(Double value) {
		this.r = getSD(value.doubleValue());
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	private List<DopInfo> fullcompList = new ArrayList<DopInfo>();

	public AmmiakList(long id) {
		super(id);
	}

	public AmmiakList(long id, int version) {
		super(id, version);
	}

	public AmmiakList() {
		this(0);
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<').append(TAG).append(' ');
		xml.append(field2Xml("precision", getPrecision()));
		xml.append(field2Xml("r", getR()));
		xml.append('>');
		// Component XML is nested inside the tag, so components must be added before serializing
		// or they are lost.
		for (DopInfo comp : this.getCompList()) {
			xml.append(comp.toXML());
		}
		xml.append("</").append(TAG).append('>');
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		// Only the attributes are restored here; the nested components have to be appended
		// separately through addItem.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setRD(XMLCoder.getAttrDoubleValue(attr, "r"));
	}

	public List<DopInfo> getCompList() {
		return fullcompList;
	}

	@Override
	public void calc(Map<Object, Object> map) throws CalcException {
		super.calc(map);
		ScaleDouble sum = getSD(0.0D);
		getSD(0.0D);
		for (DopInfo info : this.getCompList()) {
			// Example: components with M=10, EF=2, F=0.5 and M=4, EF=1, F=1 give 10 + 4 = 14; with
			// r=3 the result is 11.
			sum = sum.add(info.getM().mul(info.getEF().mul(info.getF())));
		}
		// Because getR never returns null, the subtraction always runs; the default r of zero
		// leaves the sum unchanged.
		if (this.getR() != null) {
			sum = sum.sub(this.getR());
		}
		setECO2(sum);
		IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
		int index = getPollutants().indexOf(poll);
		// If there is no CO2 entry yet, one is created with this emission. Otherwise the emission
		// is added to the existing value, so calling calc twice counts it twice.
		if (index < 0) {
			IPollutantAir pollutant = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
			pollutant.setEmissionY(this.getECO2D());
			this.getPollutants().add(pollutant);
		} else {
			IPollutantAir pollutant = this.getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY() + this.getECO2D());
		}
		setDirty();
	}

	@Override
	public Class getCalcClass() {
		return Ammiak.class;
	}

	public void addItem(Object typeObject) {
		// Objects that are not DopInfo are ignored without any error.
		if (typeObject instanceof DopInfo) {
			getCompList().add((DopInfo) typeObject);
		}
	}

	public String getDesc() {
		return toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}

}
