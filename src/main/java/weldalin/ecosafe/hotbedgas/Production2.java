/*
 * Section 2 process that adds a source category and four more coefficients to Production.
 * attrToXml appends these after the base attributes. fromXML creates the instance, lets
 * attrFromXml fill the base fields, and then reads the four extra coefficients. The category is
 * written as its ordinal number, so reading it depends on the current SourceKind order.
 */
package weldalin.ecosafe.hotbedgas;

import java.util.Objects;

import org.xml.sax.Attributes;

import and.util.xml.XMLCoder;

/**
 * Промышленный процесс раздела 2 с категорией источника и коэффициентами выбросов ГФУ, ПФУ, CF4
 * и SF6 сверх CO2, CH4 и N2O.
 */
public class Production2 extends Production {
	private static final long serialVersionUID = 1L;

	/** Категории источников раздела 2 (порядок хранится в данных: не менять) */
	public enum SourceKind {
		A("A. Минеральная продукция"),
		B("B. Химическая промышленность"),
		C("C. Производство металлов"),
		D("D. Другие производства"),
		E("E. Производство галоидоуглеродов и гексафторида серы"),
		F("F. Потребление галоидоуглеродов и гексафторида серы"),
		G("G. Прочие");

		private final String title;

		SourceKind(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	private SourceKind kind;
	/**
	 * The four extra coefficients start at 0.0, but fromXML stores null for any attribute that is
	 * absent.
	 */
	private Double kfhfc = 0.0;
	private Double kfpfc = 0.0;
	private Double kfcf4 = 0.0;
	private Double kfsf6 = 0.0;

	public Production2(Integer code, SourceKind kind) {
		super(code);
		this.kind = kind;
	}

	public SourceKind getKind() {
		return kind;
	}

	public void setKind(SourceKind kind) {
		this.kind = kind;
	}

	public Double getKfhfc() {
		return kfhfc;
	}

	public void setKfhfc(Double kfhfc) {
		this.kfhfc = kfhfc;
	}

	public Double getKfpfc() {
		return kfpfc;
	}

	public void setKfpfc(Double kfpfc) {
		this.kfpfc = kfpfc;
	}

	public Double getKfcf4() {
		return kfcf4;
	}

	public void setKfcf4(Double kfcf4) {
		this.kfcf4 = kfcf4;
	}

	public Double getKfsf6() {
		return kfsf6;
	}

	public void setKfsf6(Double kfsf6) {
		this.kfsf6 = kfsf6;
	}

	@Override
	protected void attrToXml(StringBuffer xml) {
		super.attrToXml(xml);
		// A null category writes no kind attribute, and fromXML reads that back as null.
		if (kind != null)
			xml.append(XMLCoder.field2Xml("kind", kind.ordinal()));
		xml.append(XMLCoder.field2Xml("kfhfc", kfhfc));
		xml.append(XMLCoder.field2Xml("kfpfc", kfpfc));
		xml.append(XMLCoder.field2Xml("kfcf4", kfcf4));
		xml.append(XMLCoder.field2Xml("kfsf6", kfsf6));
	}

	/** Процесс из атрибутов элемента &lt;Production&gt; */
	public static Production2 fromXML(Attributes attrib) {
		String value = attrib.getValue("kind");
		// parseInt throws on non-numeric text, and values()[n] throws
		// ArrayIndexOutOfBoundsException for any n outside 0..6. The null code is replaced by
		// attrFromXml on the next line.
		Production2 result = new Production2(null, value != null ? SourceKind.values()[Integer.parseInt(value)] : null);
		result.attrFromXml(attrib);
		result.kfhfc = doubleAttr(attrib, "kfhfc");
		result.kfpfc = doubleAttr(attrib, "kfpfc");
		result.kfcf4 = doubleAttr(attrib, "kfcf4");
		result.kfsf6 = doubleAttr(attrib, "kfsf6");
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The base check already requires the same class and equal shared fields, so the cast
		// below cannot fail.
		if (!super.equals(obj))
			return false;
		Production2 other = (Production2) obj;
		return kind == other.kind && Objects.equals(kfhfc, other.kfhfc) && Objects.equals(kfpfc, other.kfpfc)
				&& Objects.equals(kfcf4, other.kfcf4) && Objects.equals(kfsf6, other.kfsf6);
	}

	@Override
	public int hashCode() {
		// Hashes only the base fields and the category. Leaving out the four extra coefficients
		// still gives equal objects equal hashes, at the cost of more collisions.
		return Objects.hash(super.hashCode(), kind);
	}
}
