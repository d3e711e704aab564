/*
 * Mutable official with a sequence code and contact fields. It can be written as one self-closing
 * XML element and copied field by field. Code is the only value set at construction; the others
 * start as null.
 */
package weldalin.ecosafe.control;

import weldalin.common.IOfficial;

import and.util.xml.XMLCoder;

import java.io.Serializable;

/**
 * Должностное лицо территориального органа (строка таблицы KOMDATAD); код - номер по порядку.
 */
public class Officer implements IOfficial, Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String office;
	private String name;
	private String phone;
	private String fax;
	private String email;

	public Officer(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
	 * Attributes are written through XMLCoder.field2Xml in a fixed order: code, name, office,
	 * phone, fax, email. The tag and attribute names are the constants inherited from IOfficial.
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
	public Officer clone() {
		try {
			// Object.clone copies every field, and the copy shares the same String instances. A
			// CloneNotSupportedException is rethrown as InternalError.
			return (Officer) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
