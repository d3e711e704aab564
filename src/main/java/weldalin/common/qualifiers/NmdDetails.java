/*
 * Serializable value holder for a document record: a numeric code, a name, and a validity period
 * given by start and end dates. The fields are filled either through the four-argument constructor
 * or through the setters after the no-argument one.
 */
package weldalin.common.qualifiers;

import java.io.Serializable;
import java.util.Date;

/**
 * Нормативный документ (ставки платы, нормативы) со сроком действия.
 */
public class NmdDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private long code;
	private String name;
	private Date startDate;
	private Date endDate;

	public NmdDetails() {
	}

	public NmdDetails(long code, String name, Date startDate, Date endDate) {
		this.code = code;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public long getCode() { return code; }
	public void setCode(long code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }

	/**
	 * Returns the name as it is, so a record with no name set gives null as its text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
