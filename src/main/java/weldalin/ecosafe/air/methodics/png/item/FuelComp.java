/*
 * Represents one fuel component as a calculation record whose numeric values are ScaleDouble
 * objects built at the record's precision. Values arrive through the constructors, through
 * setGazComp copying name, number, molar mass and carbon count from a GazComp, or through fromXML.
 * toXML writes them back as attributes of an element named after the class. The ScaleDouble
 * getters create a zero at the current precision whenever a field is still null, so they never
 * return null. Precision must be set before double values are stored, because each double setter
 * captures the precision in force at that moment.
 */
package weldalin.ecosafe.air.methodics.png.item;

import weldalin.ecosafe.air.methodics.XMLStore;
import weldalin.ecosafe.air.methodics.png.AbstractCalcRecord;

import and.numeric.ScaleDouble;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class FuelComp extends AbstractCalcRecord implements XMLStore {

	public final static String TAG = "fuelcomp";

	/**
	 * Precision used by the no-argument constructor.
	 */
	private static final int ROUND	= 4;

	private String name;		// Наименование
	/**
	 * Public, so direct reads bypass the zero default of getMMassa and can see null.
	 */
	public ScaleDouble mMassa;			// Молекулльная масса
	private ScaleDouble contentv;
	private ScaleDouble contentm;
	private int nc;			//-Число атомов углерода
	private int num;		//-Номер по порядку  простое целое.
	private ScaleDouble density;
	private ScaleDouble extract;
	private ScaleDouble eco2;

	public FuelComp() {
		setPrecision(ROUND);
	}

	public FuelComp(int precision) {
		setPrecision(precision);
	}

	public FuelComp(String name, int precision) {
		setPrecision(precision);
		this.name = name;
	}

	/**
	 * The content fields stay null here and read as zero at this precision through their getters.
	 */
	public FuelComp(String name, double mMassa, int nC, int precision) {
		setPrecision(precision);
		this.name = name;
		this.mMassa = getSD(mMassa);
		this.nc = nC;
	}

	public FuelComp(String name, double mMassa, double contentV, double contentM, int nC, int precision) {
		setPrecision(precision);
		this.name = name;
		this.mMassa = getSD(mMassa);
		this.contentv = getSD(contentV);
		this.contentm = getSD(contentM);
		this.nc = nC;
	}

	/**
	 * Each ScaleDouble attribute goes through its getter, so unset values are written as zeros
	 * rather than left out. Precision is written first, matching the order fromXML reads it, and
	 * the element has no body.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + this.getClass().getName() + " ");
		xml.append(XMLCoder.field2Xml("precision", getPrecision()));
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
		// Precision is restored before any numeric setter runs, so each double read below is
		// wrapped at the stored precision rather than at the constructor's.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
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
	public ScaleDouble getMMassa() {
		if(mMassa == null) {
			mMassa = getSD(0.0);
		}
		return mMassa;
	}

	public void setMMassa(double mMassa) {
		this.mMassa = getSD(mMassa);
	}

	/**
	 * Stores the given object itself; passing null makes the next getMMassa call create a zero.
	 */
	public void setMMassa(ScaleDouble mMassa) {
		this.mMassa = mMassa;
	}

	public ScaleDouble getContentv() {
		if(contentv == null) {
			contentv = getSD(0.0);
		}
		return contentv;
	}

	public void setContentv(ScaleDouble contentv) {
		this.contentv = contentv;
	}

	public void setContentv(double contentv) {
		this.contentv = getSD(contentv);
	}

	public ScaleDouble getContentm() {
		if(contentm == null) {
			contentm = getSD(0.0);
		}
		return contentm;
	}

	public void setContentm(ScaleDouble contentm) {
		this.contentm = contentm;
	}

	public void setContentm(double contentm) {
		this.contentm = getSD(contentm);
	}

	public int getNc() {
		return nc;
	}
	public void setNc(int nc) {
		this.nc = nc;
	}

	public ScaleDouble getECO2() {
		if(eco2 == null) {
			eco2 = getSD(0.0);
		}
		return eco2;
	}

	public void setECO2(ScaleDouble eco2) {
		this.eco2 = eco2;
	}

	public void setECO2(double eco2) {
		this.eco2 = getSD(eco2);
	}

	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Creates a new ScaleDouble on every call, passing round through unchanged.
	 */
	public ScaleDouble getSD(double val, int round) {
		return new ScaleDouble(val, round);
	}

	/**
	 * Reads getPrecision() at call time, e.g. after setPrecision(2), setDensity(1.5) builds its
	 * ScaleDouble with round 2 even if the record was created with ROUND.
	 */
	public ScaleDouble getSD(double val) {
		return getSD(val, getPrecision());
	}

	public ScaleDouble getDensity() {
		if(density == null) {
			density = getSD(0.0);
		}
		return density;
	}

	public ScaleDouble getExtract() {
		if(extract == null) {
			extract = getSD(0.0);
		}
		return extract;
	}

	public void setExtract(ScaleDouble extract) {
		this.extract = extract;
	}

	public void setExtract(double extract) {
		this.extract = getSD(extract);
	}

	public void setDensity(ScaleDouble density) {
		this.density = density;
	}

	public void setDensity(double density) {
		this.density = getSD(density);
	}

	/**
	 * Copies only identity, molar mass and carbon count; contents, density and extract keep their
	 * current values. The carbon count is the GazComp atom entry at IND_C, the molar mass is
	 * wrapped at the current precision, and a null gazComp throws NullPointerException.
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
