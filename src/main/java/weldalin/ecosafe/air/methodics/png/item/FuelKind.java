/*
 * Describes a kind of fuel through a code and a type that together decide its order, a name, a kei
 * value passed to FieldDims for its name and list, and three lower/higher value pairs. The pairs
 * live in two-element arrays that getKp, getKCO2 and getWC hand out directly, so writes through
 * them change the object, and fromXML relies on this to fill them. toXML and fromXML share
 * attribute names, flattening each pair into names ending in 0 and 1. clone copies every field
 * into a new instance.
 */
package weldalin.ecosafe.air.methodics.png.item;

import weldalin.ecosafe.air.methodics.XMLStore;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLCoder;

import java.util.List;

import org.xml.sax.Attributes;

public class FuelKind implements Comparable<FuelKind>, XMLStore{

	public final static String TAG = "fuelkind";

	public final static int STANDART_CODE = 0;

	public final static int UT = 0;
	public final static int EI = 1;

	private int code;
	private String name;
	private int type;
	private int kei;
	private double kp[] = {0.0, 0.0};	// Теплота сгорания Нижняя и Высшая (первый и второй элементы массива)
	private double kCO2[] = {0.0, 0.0};	// Коэф CO2 Нижний и Высший (первый и второй элементы массива)
	/**
	 * Indexed like kp; in the indexed accessors any index other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private double wC[] = {0.0, 0.0};

	public FuelKind() {
    }

    public FuelKind(int code, String name) {
		this.code = code;
		this.name = name;
    }

    public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKei() {
		return kei;
	}

	public void setKei(int kei) {
		this.kei = kei;
	}

	/**
	 * Passes kei with 0 as the second argument to FieldDims.findName.
	 */
	public String getKeiName() {
		return FieldDims.findName(kei, 0);
	}

	public List<FieldDim> getDim() {
		return FieldDims.list(kei);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public double getKp(int ind) {
		return kp[ind];
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public double[] getKp() {
		return kp;
	}

	public void setKp(double ncv, int ind) {
		this.kp[ind] = ncv;
	}

	public double getKCO2(int ind) {
		return kCO2[ind];
	}

	public double[] getKCO2() {
		return kCO2;
	}

	public void setKCO2(double kCO2, int ind) {
		this.kCO2[ind] = kCO2;
	}

	public double getWC(int ind) {
		return wC[ind];
	}

	public double[] getWC() {
		return wC;
	}

	public void setWC(double wC, int ind) {
		this.wC[ind] = wC;
	}


	/**
	 * Orders by code, then by type, and a null argument sorts before this. E.g. code 3 type 1
	 * against code 3 type 0 gives 1, and against code 5 gives -2. The name plays no part, so equal
	 * code and type compare as 0.
	 */
	@Override
	public int compareTo(FuelKind o) {
		if(o == null)
			return 1;
		int result = this.code - o.code;
		if(result == 0)
			result = this.type - o.type;
		return result;
	}

	public AbstractXMLParser getChildParser() {
		return null;
	}

	/**
	 * Attribute names must stay in step with fromXML; the element, named after the class, has no
	 * body.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + this.getClass().getName() + " ");
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("code", getCode()));
		xml.append(XMLCoder.field2Xml("type", getType()));
		xml.append(XMLCoder.field2Xml("kei", getKei()));
		xml.append(XMLCoder.field2Xml("kp0", getKp()[0]));
		xml.append(XMLCoder.field2Xml("kp1", getKp()[1]));
		xml.append(XMLCoder.field2Xml("kco20", getKCO2()[0]));
		xml.append(XMLCoder.field2Xml("kco21", getKCO2()[1]));
		xml.append(XMLCoder.field2Xml("wc0", getWC()[0]));
		xml.append(XMLCoder.field2Xml("wc1", getWC()[1]));
		xml.append(">");
		xml.append("</" + this.getClass().getName() + ">");
		return xml.toString();
	}


	@Override
	public void fromXML(Attributes attr) {

		setName(attr.getValue("name"));
		setCode(XMLCoder.getAttrIntValue(attr, "code"));
		setType(XMLCoder.getAttrIntValue(attr, "type"));
		setKei(XMLCoder.getAttrIntValue(attr, "kei"));
		// Writes into the arrays returned by the getters, which are the object's own arrays.
		getKp()[0] = XMLCoder.getAttrDoubleValue(attr, "kp0");
		getKp()[1] = XMLCoder.getAttrDoubleValue(attr, "kp1");
		getKCO2()[0] = XMLCoder.getAttrDoubleValue(attr, "kco20");
		getKCO2()[1] = XMLCoder.getAttrDoubleValue(attr, "kco21");
		getWC()[0] = XMLCoder.getAttrDoubleValue(attr, "wc0");
		getWC()[1] = XMLCoder.getAttrDoubleValue(attr, "wc1");
	}

	@Override
	public void addItem(Object obj) {
	}

	/**
	 * Builds a fresh FuelKind instead of calling super.clone, so the copy gets its own arrays and
	 * later changes to either one do not reach the other. It never throws despite the declared
	 * exception.
	 */
	@Override
	public Object clone()
			throws CloneNotSupportedException {
		FuelKind obj = new FuelKind();
		obj.code = this.code;
		obj.name = this.name;
		obj.type = this.type;
		obj.kei = this.kei;
		obj.kp[0] = this.kp[0];
		obj.kp[1] = this.kp[1];
		obj.kCO2[0] = this.kCO2[0];
		obj.kCO2[1] = this.kCO2[1];
		obj.wC[0] = this.wC[0];
		obj.wC[1] = this.wC[1];
		return obj;
	}
}
