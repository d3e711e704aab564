/*
 * Holds one official of an enterprise as a fixed position plus mutable contact fields, writes them
 * as one XML element and orders officials by position. The numeric code used by getCode, toXML and
 * compareTo is the enum ordinal, so the declaration order of OfficialCode is the code that is
 * written and sorted on.
 */
package weldalin.common;

import and.util.xml.XMLCoder;

import java.io.Serializable;

/**
 * Должностное лицо предприятия; код должности - индекс в {@link OfficialCode}.
 */
public class Official implements IOfficial, Serializable, Comparable<IOfficial> {

	private static final long serialVersionUID = 1L;

	/**
	 * Должности; код - порядковый номер. Код 0 - не указана: не хранится (OfficialsDAO) и не
	 * предлагается к выбору; руководитель есть у каждого предприятия.
	 */
	public enum OfficialCode {
		None("Не указана"),
		Boss("Руководитель"),
		Chief_Accountant("Главный бухгалтер"),
		Ecologist("Ответственный за охрану окружающей среды"),
		Executor("Исполнитель");

		private final String title;

		OfficialCode(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	private final OfficialCode officialCode;

	private String id;
	private String name;
	private String office;
	private String phone;
	private String fax;
	private String email;

	public Official(OfficialCode officialCode) {
		this.officialCode = officialCode;
	}

	public OfficialCode getOfficialCode() {
		return officialCode;
	}

	public int getCode() {
		// The ordinal is the code, so moving or inserting an OfficialCode constant changes the
		// code of every constant after it.
		return officialCode.ordinal();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Builds one self-closing element whose attributes come from field2Xml for code, name, office,
	 * phone, fax and email; id is not written.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<").append(OFFICIAL_TAG).append(" ");
		xml.append(XMLCoder.field2Xml(CODE, getCode()));
		xml.append(XMLCoder.field2Xml(NAME, getName()));
		xml.append(XMLCoder.field2Xml(OFFICE, getOffice()));
		xml.append(XMLCoder.field2Xml(PHONE, getPhone()));
		xml.append(XMLCoder.field2Xml(FAX, getFax()));
		xml.append(XMLCoder.field2Xml(EMAIL, getEmail()));
		xml.append("/>");
		return xml.toString();
	}

	@Override
	public Official clone() {
		try {
			return (Official) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public int compareTo(IOfficial o) {
		// Compares position codes only, so two officials of the same position compare as equal
		// whatever their names.
		return Integer.compare(getCode(), o.getCode());
	}

	@Override
	public String toString() {
		return officialCode.toString();
	}
}
