/*
 * Maps rows of the KLOBJ table to a persistent entity keyed by nuCode (column KODP) plus code
 * (column KOBJ), as described by NuCodeKey. The named query Subject.list returns the rows for one
 * nuCode, which is supplied as the nuCode parameter. Instances can also be filled from SAX element
 * attributes through fromXML, which sets code and both names but not nuCode.
 */
package weldalin.gias.qualifiers;

import weldalin.common.qualifiers.Subject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.xml.sax.Attributes;

@Entity
@Table(name = "KLOBJ")
@IdClass(value = NuCodeKey.class)
@NamedQueries({
	@NamedQuery(name = "Subject.list", query = "SELECT p FROM SubjectDetails p where p.nuCode=:nuCode"), })
public class SubjectDetails extends Subject {
	
	private int code;
	private String nuCode;
	private String fullName;
	private String name;

	public SubjectDetails() {
	}

	public SubjectDetails(String nu, int code) {
		this.nuCode = nu;
		this.code = code;
	}
	
	public SubjectDetails(int code) {
		this.code = code;
	}


	/**
	 * @return the nuCode
	 */
	public @Id
	@Column(name = "KODP")
	String getNuCode() {
		return nuCode;
	}

	/**
	 * @param nu
	 *            the nuCode to set
	 */
	public void setNuCode(String nu) {
		this.nuCode = nu;
	}

	/**
	 * @return the code
	 */
	public @Override
	@Id
	@Column(name = "KOBJ")
	int getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * @return the fullName
	 */
	public @Override
	@Column(name = "PNAME", length = 50)
	String getFullName() {
		return fullName;
	}
	
	/**
	 * @return the short name
	 */
	public @Override
	@Column(length = 15)
	String getName() {
		// No column name is given, so the mapping uses a name derived from the property, limited
		// to 15 characters.
		return name;
	}

	/**
	 * @param name
	 *            the fullName to set
	 */
	public void setFullName(String name) {
		this.fullName = name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return fullName != null ? fullName : name;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Uses code alone, matching equals, which also ignores nuCode and both names; code 5
		// hashes to 31 + 5 = 36.
		result = PRIME * result + code;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SubjectDetails other = (SubjectDetails) obj;
		if (code != other.code)
			return false;
		return true;
	}

	public void fromXML(Attributes attributes) {
		// parseInt throws NumberFormatException when the code attribute is missing or is not an
		// integer, and in that case name and fullName are left unchanged.
		code = Integer.parseInt(attributes.getValue("code"));
		name = attributes.getValue("name");
		fullName = attributes.getValue("fullName");
	}
}
