/*
 * Holds one gas component's properties and derives its mass share and element contributions within
 * a gas mixture. getMassDoli turns the component's inherited amount into a mass share using its
 * own density and the mixture density stored in pngDens. The getB* methods scale the c, h, n, o
 * and s contents by that share. saveParamXml and fromXML use the same attribute names, so an item
 * written by toXml can be read back through a SAX handler. Both XML methods call the superclass
 * first, so inherited fields are handled there.
 */
package weldalin.common;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class GasItem extends PngItem implements Cloneable {
	private static final long serialVersionUID = 1L;

	private String formul;
	private double molm;

	private double kf;

	private double density;
	private double adi;
	private int tepl;
	/**
	 * Содержание углерода
	 */
	private double c;
	/**
	 * Содержание водорода
	 */
	private double h;
	/**
	 * Содержание серы
	 */
	private double s;
	/**
	 * Содержание кислорода
	 */
	private double o;
	/**
	 * Содержание азота
	 */
	private double n;
	private int x;
	private int y;
	/**
	 * Divisor in getMassDoli; while it is zero or negative, the mass share and every getB* value
	 * are 0.
	 */
	private double pngDens;

	public GasItem(int code, String name) {
		super(code, name);
	}

	public String getFormul() {
		return formul;
	}

	public void setFormul(String formul) {
		this.formul = formul;
	}

	public double getMolm() {
		return molm;
	}

	public void setMolm(double molm) {
		this.molm = molm;
	}

	public double getKf() {
		return kf;
	}

	public void setKf(double kf) {
		this.kf = kf;
	}

	public double getDensity() {
		return density;
	}

	public void setDensity(double plot) {
		this.density = plot;
	}

	public double getAdi() {
		return adi;
	}

	public void setAdi(double adi) {
		this.adi = adi;
	}

	public int getTepl() {
		return tepl;
	}

	public void setTepl(int tepl) {
		this.tepl = tepl;
	}

	public double getC() {
		return c;
	}

	public void setC(double c) {
		this.c = c;
	}

	public double getH() {
		return h;
	}

	public void setH(double h) {
		this.h = h;
	}

	public double getS() {
		return s;
	}

	public void setS(double s) {
		this.s = s;
	}

	public double getO() {
		return o;
	}

	public void setO(double o) {
		this.o = o;
	}

	public double getN() {
		return n;
	}

	public void setN(double n) {
		this.n = n;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Computes 0.01 × amount × density / pngDens and passes it to Utilities.round with 4 digits.
	 * For example, amount 50, density 0.7 and pngDens 0.8 give 0.01·50·0.7/0.8 = 0.4375. The 0.01
	 * factor turns a percentage amount into a fraction.
	 */
	public double getMassDoli() {
		return pngDens > 0d ? Utilities.round(0.01d * getAmount()
				* getDensity() / pngDens, 4)
				: 0d;
	}

	/**
	 * Returns a field-by-field copy from super.clone(); if that call throws
	 * CloneNotSupportedException, the exception is swallowed and null is returned.
	 */
	@Override
	public GasItem clone() {
		try {
			return (GasItem) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void setPngDens(double dens) {
		pngDens = dens;
	}

	public double getPngDens() {
		return pngDens;
	}

	/**
	 * Same value as getMassDoli.
	 */
	public double getItemDens() {
		return getMassDoli();
	}

	/**
	 * Mass share times c, rounded with 2 digits. For example, 0.4375 × 75 = 32.8125 before
	 * rounding. getBs uses 3 digits instead.
	 */
	public double getBc() {
		return Utilities.round(getMassDoli() * getC(), 2);
	}

	public double getBh() {
		return Utilities.round(getMassDoli() * getH(), 2);
	}

	public double getBn() {
		return Utilities.round(getMassDoli() * getN(), 2);
	}

	public double getBo() {
		return Utilities.round(getMassDoli() * getO(), 2);
	}

	public double getBs() {
		return Utilities.round(getMassDoli() * getS(), 3);
	}

	/**
	 * Writes a self-closing element named ISubstance.POLLUTANT_TAG whose attributes come from
	 * saveParamXml.
	 */
	public void toXml(StringBuffer xml) {
		xml.append('<').append(ISubstance.POLLUTANT_TAG).append(' ');
		saveParamXml(xml);
		xml.append("/>");
	}

	@Override
	protected void saveParamXml(StringBuffer xml) {
		super.saveParamXml(xml);
		xml.append(XMLCoder.field2Xml("formul", formul));
		xml.append(XMLCoder.field2Xml("molm", molm));
		xml.append(XMLCoder.field2Xml("kf", kf));
		xml.append(XMLCoder.field2Xml("density", density));
		xml.append(XMLCoder.field2Xml("adi", adi));
		xml.append(XMLCoder.field2Xml("tepl", tepl));
		xml.append(XMLCoder.field2Xml("c", c));
		xml.append(XMLCoder.field2Xml("h", h));
		xml.append(XMLCoder.field2Xml("s", s));
		xml.append(XMLCoder.field2Xml("o", o));
		xml.append(XMLCoder.field2Xml("n", n));
		xml.append(XMLCoder.field2Xml("x", x));
		xml.append(XMLCoder.field2Xml("y", y));
		xml.append(XMLCoder.field2Xml("pngDens", pngDens));
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		formul = attributes.getValue("formul");
		if (attributes.getValue("molm") != null) {
			molm = Utilities.parseDouble(attributes.getValue("molm"));
		}
		if (attributes.getValue("kf") != null) {
			kf = Utilities.parseDouble(attributes.getValue("kf"));
		}
		if (attributes.getValue("density") != null) {
			density = Utilities.parseDouble(attributes.getValue("density"));
		}
		if (attributes.getValue("adi") != null) {
			adi = Utilities.parseDouble(attributes.getValue("adi"));
		}
		if (attributes.getValue("tepl") != null) {
			tepl = Utilities.parseInt(attributes.getValue("tepl"));
		}
		if (attributes.getValue("c") != null) {
			c = Utilities.parseDouble(attributes.getValue("c"));
		}
		if (attributes.getValue("h") != null) {
			h = Utilities.parseDouble(attributes.getValue("h"));
		}
		if (attributes.getValue("s") != null) {
			s = Utilities.parseDouble(attributes.getValue("s"));
		}
		if (attributes.getValue("o") != null) {
			o = Utilities.parseDouble(attributes.getValue("o"));
		}
		if (attributes.getValue("n") != null) {
			n = Utilities.parseDouble(attributes.getValue("n"));
		}
		if (attributes.getValue("x") != null) {
			x = Utilities.parseInt(attributes.getValue("x"));
		}
		if (attributes.getValue("y") != null) {
			y = Utilities.parseInt(attributes.getValue("y"));
		}
		if (attributes.getValue("pngDens") != null) {
			pngDens = Utilities.parseDouble(attributes.getValue("pngDens"));
		}
	}
}
