/*
 * Maps rows of the NORMDOK table to a persistent entity whose composite key is kind (column ID)
 * plus code (column KOD), as described by NormDocKey. The mapping annotations sit on the getters,
 * so the provider reads and writes state through the accessors. The named query NormDoc.list loads
 * every row. Two nullable numeric columns are exposed twice: a nullable Integer accessor for the
 * database and an int accessor for callers, both backed by one field. Equality uses either code or
 * taskKod, chosen by a flag that only the four-argument constructor sets.
 */
package weldalin.gias.qualifiers;

import weldalin.common.qualifiers.NormDoc;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "NORMDOK")
@IdClass(value = NormDocKey.class)
@NamedQueries({
		@NamedQuery(name = "NormDoc.list", query = "SELECT p FROM NormDocDetails p"), })
public class NormDocDetails extends NormDoc {

	private int kind;
	
	private int code;
	
	private String name;
	
	private Date dateb;

	private Date datee;

	private String warrant;

	private String author;
	
	private String authorAddress;
	
	private int number;
	
	private int publicYear;

	private String publicCity;
	
	private int taskKod;
	
	// Decides which field equals compares alongside kind: taskKod when true, code when false. It
	// has no accessor, so the getter-based mapping does not store it, and entities loaded through
	// the no-argument constructor keep false.
	private boolean compareTask = false;

	private String shortName;
	
	public NormDocDetails () {
	}

	public NormDocDetails (int kind, int code) {
		this.kind = kind;
		this.code = code;
	}
	
	public NormDocDetails (int kind, int code, String name) {
		this.kind = kind;
		this.code = code;
		this.name = name;
	}
	
	// With compTask true the task value goes to taskKod and code stays 0; otherwise it goes to
	// code. For example, (true, 3, 7, n) yields kind 3, taskKod 7 and code 0.
	public NormDocDetails(boolean compTask, int kind, int task, String name) {
		this.kind = kind;
		if (compTask)
			this.taskKod = task;
		else
			this.code = task;
		this.name = name;
		compareTask = compTask;
	}

	/**
	 * @return the code
	 */
	public @Id @Column(name = "KOD") int getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * @return the kind
	 */
	public @Id @Column(name = "ID") int getKind() {
		return kind;
	}

	/**
	 * @param kind
	 *            the kind to set
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	public @Column(name = "TASK") int getTaskKod() {
		return taskKod;
	}

	/**
	 * @param taskKod the taskKod to set
	 */
	public void setTaskKod(int taskKod) {
		this.taskKod = taskKod;
	}
	
	/**
	 * @return the dateb
	 */
	public @Temporal(TemporalType.DATE)
	Date getDateb() {
		// The DATE temporal type keeps only the calendar day in the column and drops the time of
		// day.
		return dateb;
	}

	/**
	 * @param dateb
	 *            the dateb to set
	 */
	public void setDateb(Date dateb) {
		this.dateb = dateb;
	}

	/**
	 * @return the datee
	 */
	public @Temporal(TemporalType.DATE)
	Date getDatee() {
		return datee;
	}

	/**
	 * @param datee
	 *            the datee to set
	 */
	public void setDatee(Date datee) {
		this.datee = datee;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	// Combines code and kind only, whatever compareTask holds; for code 2 and kind 3 the result is
	// 31*(31+2)+3 = 1026.
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + code;
		result = PRIME * result + kind;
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
		final NormDocDetails other = (NormDocDetails) obj;
		// Only this object's flag is consulted; the flag of other is not read.
		if (compareTask) {
			if (taskKod != other.taskKod)
				return false;
		}
		else {
			if (code != other.code)
				return false;
		}
		if (kind != other.kind)
			return false;
		return true;
	}

	public @Column(name="RAZRAB", length=250) String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public @Column(name="ADRRAZRAB", length=250) String getAuthorAddress() {
		return authorAddress;
	}

	public void setAuthorAddress(String address) {
		this.authorAddress = address;
	}

	// Transient, so the provider ignores this int view; the NUM column goes through getNum and
	// setNum over the same field.
	public @Transient int getNumber() {
		return number;
	}

	public void setNumber(int num) {
		this.number = num;
	}

	public @Column(name="NUM") Integer getNum() {
		return number;
	}

	public void setNum(Integer num) {
		// A null NUM value is kept as 0, so the int getter never has to handle null, and getNum
		// then writes 0 back rather than null.
		this.number = (num == null) ? 0 : num;
		
	}

	public @Transient int getPublicYear() {
		return publicYear;
	}

	public void setPublicYear(int year) {
		this.publicYear = year;
	}

	public @Column(name="YEARUTV") Integer getPubYear() {
		return publicYear;
	}

	public void setPubYear(Integer year) {
		// Same pattern as setNum, for the YEARUTV column: null becomes 0 in publicYear.
		this.publicYear = (year == null) ? 0 : year;
	}

	public @Column(name="MESTOIZD", length=50) String getPublicCity() {
		return publicCity;
	}

	public void setPublicCity(String city) {
		this.publicCity = city;
	}

	public @Column(name="DOCUTV", length=250) String getWarrant() {
		return warrant;
	}

	/**
	 * @param warrant the warrant to set
	 */
	public void setWarrant(String warrant) {
		this.warrant = warrant;
	}

	/**
	 * @return the shortName
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @param name the shortName to set
	 */
	public void setShortName(String name) {
		this.shortName = name;
	}
}
