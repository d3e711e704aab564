/*
 * Mutable bean for a territorial body of the nature oversight service: id, full and short names,
 * postal index, address, phone, email, fax, chief name, type and code, each exposed through plain
 * getters and setters with no checks.
 */
package weldalin.common;

import java.io.Serializable;

/**
 * Территориальный орган Росприроднадзора (справочник RPNOrganDAO).
 */
public class RPNOrgan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fullName;
	/**
	 * The short name is what toString returns, so code that shows an organ through toString shows
	 * this name.
	 */
	private String name;
	private String postIndex;
	private String addres;
	private String phone;
	private String email;
	private String fax;
	private String chiefName;
	private int type;
	/**
	 * code is a string kept apart from id; nothing here ties the two together.
	 */
	private String code;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getFullName() { return fullName; }
	public void setFullName(String fullName) { this.fullName = fullName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPostIndex() { return postIndex; }
	public void setPostIndex(String postIndex) { this.postIndex = postIndex; }
	public String getAddres() { return addres; }
	public void setAddres(String addres) { this.addres = addres; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getChiefName() { return chiefName; }
	public void setChiefName(String chiefName) { this.chiefName = chiefName; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	@Override
	public String toString() {
		return name;
	}
}
