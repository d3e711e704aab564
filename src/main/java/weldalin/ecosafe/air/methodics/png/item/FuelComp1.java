/*
 * Holds the same fuel component data as FuelComp, but in plain doubles, with density and extract
 * as BigDecimal values rescaled to ROUND places using half-up rounding. It has no precision of its
 * own, so toXML and fromXML exchange the same attributes as FuelComp except precision. Density and
 * extract stay null until set, while the double fields start at 0.0. setGazComp copies name,
 * number, molar mass and carbon count from a GazComp, as FuelComp does.
 */
package weldalin.ecosafe.air.methodics.png.item;

import weldalin.ecosafe.air.methodics.XMLStore;
import weldalin.ecosafe.air.methodics.png.AbstractCalcRecord;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLCoder;

import java.math.BigDecimal;

import org.xml.sax.Attributes;

public class FuelComp1 extends AbstractCalcRecord implements XMLStore {

	public final static String TAG = "fuelcomp";

	private static final int ROUND	= 4;

	private String name;		// Наименование
	public double mMassa;		// Молекулльная масса
	private double contentv;
	private double contentm;
	private int nc;				//-Число атомов углерода
	private int num;				//-Номер по порядку  простое целое.
	private BigDecimal density;
	private BigDecimal extract;
	private double eco2;


	public FuelComp1() {
		super();
	}

	public FuelComp1(String name) {
		this.name = name;
	}

	public FuelComp1(String name, double mMassa, int nC) {
		this.name = name;
		this.mMassa = mMassa;
		this.nc = nC;
	}

	public FuelComp1(String name, double mMassa, double contentV, double contentM, int nC) {
		this.name = name;
		this.mMassa = mMassa;
		this.contentv = contentV;
		this.contentm = contentM;
		this.nc = nC;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + this.getClass().getName() + " ");
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("mmassa", getMMassa()));
		xml.append(XMLCoder.field2Xml("contentv", getContentv()));
		xml.append(XMLCoder.field2Xml("contentm", getContentm()));
		xml.append(XMLCoder.field2Xml("nc", getNc()));
		xml.append(XMLCoder.field2Xml("num", getNum()));
		xml.append(XMLCoder.field2Xml("density", getDensity()));
		xml.append(XMLCoder.field2Xml("extract", getExtract()));
		xml.append('>');
		xml.append("</" + this.getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {

		setName(attr.getValue("name"));
		setMMassa(XMLCoder.getAttrDoubleValue(attr, "mmassa"));
		setContentv(XMLCoder.getAttrDoubleValue(attr, "contentv"));
		setContentm(XMLCoder.getAttrDoubleValue(attr, "contentm"));
		setNc(XMLCoder.getAttrIntValue(attr, "nc"));
		setNum(XMLCoder.getAttrIntValue(attr, "num"));
		setDensity(XMLCoder.getAttrDoubleValue(attr, "density"));
		setExtract(XMLCoder.getAttrDoubleValue(attr, "extract"));
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getMMassa() {
		return mMassa;
	}

	public void setMMassa(double mMassa) {
		this.mMassa = mMassa;
	}
	public double getContentv() {
		return contentv;
	}

	public void setContentv(double contentv) {
		this.contentv = contentv;
	}
	public double getContentm() {
		return contentm;
	}

	public void setContentm(double contentm) {
		this.contentm = contentm;
	}

	public int getNc() {
		return nc;
	}
	public void setNc(int nc) {
		this.nc = nc;
	}

	public double getECO2() {
		return eco2;
	}

	public void setECO2(double eco2) {
		this.eco2 = eco2;
	}

	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}

	public BigDecimal getExtract() {
		return extract;
	}
	/**
	 * Stores the value rescaled to ROUND places; a null argument throws NullPointerException from
	 * setScale.
	 */
	public void setExtract(BigDecimal extract) {
		this.extract = getBD(extract);
	}

	public void setExtract(double extract) {
		this.extract = getBD(extract);
	}

	public BigDecimal getDensity() {
		return density;
	}

	public void setDensity(BigDecimal density) {
		this.density = getBD(density);
	}

	public void setDensity(double density) {
		this.density = getBD(density);
	}

	/**
	 * The result carries ROUND places from getBD(BigDecimal).
	 */
	public BigDecimal getBD(double val) {
		BigDecimal result = getBD(new BigDecimal(val));
		result.setScale(ROUND, BigDecimal.ROUND_HALF_UP);
		return result;
	}

	/**
	 * Converts the exact binary value of the double, takes it to ROUND places through
	 * getBD(BigDecimal) and then to round places, so rounding happens twice. With round 2, a value
	 * that reads 1.2350 after the first step ends as 1.24.
	 */
	public BigDecimal getBD(double val, int round) {
		BigDecimal result = getBD(new BigDecimal(val));
		result = result.setScale(round, BigDecimal.ROUND_HALF_UP);
		return result;
	}

	/**
	 * Rescales half-up to ROUND places, e.g. 2.71828 becomes 2.7183 and 1.5 becomes 1.5000. The
	 * reassignment only changes the local variable, not the caller's reference.
	 */
	public BigDecimal getBD(BigDecimal val) {
		val = val.setScale(ROUND, BigDecimal.ROUND_HALF_UP);
		return val;
	}

	/**
	 * Like getBD(BigDecimal) but with a caller-chosen scale. A negative round rounds to tens,
	 * hundreds and so on, e.g. round -1 turns 125 into 1.3E+2.
	 */
	public BigDecimal getBD(BigDecimal val, int round) {
		val = val.setScale(round, BigDecimal.ROUND_HALF_UP);
		return val;
	}

	/**
	 * Same copy as FuelComp.setGazComp, with the molar mass stored as a plain double.
	 */
	public void setGazComp(GazComp gazComp) {
		setName(gazComp.getName());
		setNum(gazComp.getNum());
		setMMassa(gazComp.getMolyarnaMassa());
		setNc(gazComp.getAtomConst(GazComp.IND_C));
	}

	@Override
	public int[] getPGList() {
		return null;
	}

	@Override
	public double getEmission(int pg_index) {
		return 0;
	}

	@Override
	public void addItem(Object obj) {
	}

	public AbstractXMLParser getChildParser() {
		return null;
	}
}
