/*
 * JPA entity for a nature user's equipment in table KLOBOB, whose composite key of KODP and KOB is
 * described by NuCodeKey. The named query Equipment.list returns one user's rows, given as the
 * nuCode parameter. fromXML fills the code and descriptive fields from SAX attributes, and equals
 * and hashCode compare by content.
 */
package weldalin.gias.qualifiers;

import weldalin.common.qualifiers.Equipment;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.xml.sax.Attributes;

/**
 * Класс - Оборудование. Данные по оборудованию предприятия. Хранятся в
 * соответствующей таблице БД
 * 
 * 
 */
@NamedQueries( {
	@NamedQuery(name = "Equipment.list", query = "SELECT p FROM EquipmentDetails p where p.nuCode=:nuCode") })
@Entity
@Table(name = "KLOBOB")
@IdClass(NuCodeKey.class)
public class EquipmentDetails extends Equipment {

	public EquipmentDetails() {
	}

	public EquipmentDetails(String nuCode, int code) {
		this.nuCode = nuCode;
		this.code = code;
	}

	// Leaves nuCode null, so the key is complete only after setNuCode.
	public EquipmentDetails(int code) {
		this.code = code;
	}

	private String nuCode;
	private int code; // KOB Код оборудования
	private String mark; // MAR(char(600)) Марка
	private String name; // name NAME(char(60)) 60
	private Integer okp; // Код ОКП

	/**
	 * Ссылка на природопользователя (первичный ключ)
	 */
	@Id
	@Column(name = "KODP", length = 20)
	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	/**
	 * Код оборудования (ключ)
	 */
	@Override
	@Id
	@Column(name = "KOB")
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Марка
	 */
	@Override
	@Column(name = "MAR", length = 600)
	public String getMark() {
		return mark;
	}

	/**
	 * Наименование
	 */
	@Override
	@Column(length = 60)
	public String getName() {
		return name;
	}

	/**
	 * Код ОКП (может принять значение <code> null</code>)
	 */
	@Override
	public Integer getOkp() {
		return okp;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOkp(Integer okp) {
		this.okp = okp;
	}

	// Joins name and mark with a space: "Pump" and "X1" give "Pump X1"; a missing name becomes "",
	// so a mark alone gives " X1".
	@Override
	public String toString() {
		String result = name == null ? "" : name;
		if (mark != null) {
			result += " " + mark;
		}
		return result;
	}

	// Combines code, mark, name and okp but not nuCode, matching equals, so equal objects of
	// different users hash alike.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		result = prime * result + ((mark == null) ? 0 : mark.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((okp == null) ? 0 : okp.hashCode());
		return result;
	}

	// Equality needs the same class and equal code, mark, name and okp, with two nulls counting as
	// equal; nuCode is not compared, so the same equipment under two users is equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EquipmentDetails other = (EquipmentDetails) obj;
		if (code != other.code)
			return false;
		if (mark == null) {
			if (other.mark != null)
				return false;
		} else if (!mark.equals(other.mark))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (okp == null) {
			if (other.okp != null)
				return false;
		} else if (!okp.equals(other.okp))
			return false;
		return true;
	}

	// Leaves nuCode untouched; a missing or non-numeric code throws from Integer.parseInt, and okp
	// keeps its previous value when the attribute is absent.
	public void fromXML(Attributes attributes) {
		code = Integer.parseInt(attributes.getValue("code"));
		name = attributes.getValue("name");
		mark = attributes.getValue("mark");
		if (attributes.getValue("okp") != null) {
			okp = Integer.parseInt(attributes.getValue("okp"));
		}
	}

}
