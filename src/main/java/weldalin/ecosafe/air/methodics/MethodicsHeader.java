/*
 * JPA entity for table LISTMETODICS that holds the header of one calculation for a nature user's
 * emission source: source number, calculation number, code, name and a validity interval.
 * Persistence goes through the annotated getters and their matching setters. The two named queries
 * fetch headers by nature user and code, and one of them also narrows by source number.
 * Calculation XML arrives as a Blob through setCalcData and is kept as a string. Begin and end
 * dates are stored through a lazily created Interval.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.Interval;
import weldalin.common.NatureUser;
import weldalin.ecosafe.air.IEmissionSource;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Both named queries take positional parameters in this order: nature user id, then code, then
 * source number (the first query only).
 */
@Entity
@Table(name="LISTMETODICS")
@NamedQueries(value= {
		@NamedQuery(name="methodics.listHeaders", query="select p from MethodicsHeader p where p.natureUserId=? and p.code=? and p.sourceNumber=?"), 
		@NamedQuery(name="methodics.listHeadersByNu", query="select p from MethodicsHeader p where p.natureUserId=? and p.code=?")
})
public class MethodicsHeader implements IMethodicsHeader, Comparable<IMethodicsHeader> {
	private int calcNumber;
	private int code;
	private String descr;
	private Long id;
	private String name;
	private int sourceNumber;
	private NatureUser natureUser;
	private String sourceName;
	private String natureUserId;
	private Boolean mark;
	// Holds the decoded calculation data; it stays null until setCalcData reads a non-empty blob.
	private String xml;
	private long emissionId;
	// Stays null until the first call to getInterval, which fills in Interval.getYear().
	private Interval interval;
	private IEmissionSource emissionSource;
	

	// No-argument constructor for the persistence provider; it leaves natureUser null, so
	// getNatureUserId falls back to the stored id.
	protected MethodicsHeader() {}

	public MethodicsHeader(int sourceNumber, int code, long id, NatureUser nu) {
		this(sourceNumber, code, nu);
		this.id = id;
	}

	public MethodicsHeader(int sourceNumber, int code, NatureUser nu) {
		this.sourceNumber = sourceNumber;
		this.code = code;
		this.natureUser = nu;
	}

	@Override
	@Column(name="NUM", nullable=false)
	public int getCalcNumber() {
		return calcNumber;
	}

	@Override
	public void setCalcNumber(int number) {
		calcNumber = number;
	}
	
	@Override
	@Column(name="KOD", nullable=false)
	public int getCode() {
		return code;
	}

	protected void setCode(int code) {
		this.code = code;
	}

	@Override
	@Column(name="PRIM", length=100)
	public String getDescr() {
		return descr;
	}

	@Override
	public void setDescr(String descr) {
		this.descr = descr;
	}

	@Override
	@Deprecated
	@Transient
	public long getID() {
		// Unboxes the Long id, so calling this before an id is assigned throws
		// NullPointerException.
		return getId();
	}
	
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	@Column(name="ID")
	public Long getId() {
		return id;
	}

	protected void setId(Long id) {
		this.id = id;
	}

	@Override
	@Column(name="NAME", length=50)
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@Column(name="NIZ", nullable=false)
	public int getSourceNumber() {
		return sourceNumber;
	}

	@Override
	public void setSourceNumber(int sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	/*
	 * Prefers the id of the attached nature user over the stored one.
	 */
	@Override
	@Column(name="KODP", length=20, nullable=false)
	public String getNatureUserId() {
		if (natureUser != null)
			return natureUser.getId();
		else
			return natureUserId;
	}

	// Used when the stored column value is read back; the getter ignores this value while a
	// NatureUser is attached.
	protected void setNatureUserId(String nuId) {
		this.natureUserId = nuId;
	}

	@Override
	@Column(name="SOURCENAME", length=50)
	public String getSourceName() {
		return sourceName;
	}

	@Override
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	// Boolean rather than boolean, so an unset mark reads as null instead of false.
	@Column(name="MARK")
	public Boolean isMark() {
		return mark;
	}

	public void setMark(Boolean mark) {
		this.mark = mark;
	}
	
	@Override
	@Transient
	public NatureUser getNatureUser() {
		return natureUser;
	}

	public void setNatureUser(NatureUser nu) {
		this.natureUser = nu;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(IMethodicsHeader other) {
		// Sorts by source number, then by calculation number, both ascending. For example, this
		// (source 1, calc 5) against other (source 2, calc 1) returns -1.
		if (other == this)
			return 0;

		if (other.getSourceNumber() < this.getSourceNumber())
			return 1;

		if (other.getSourceNumber() > this.getSourceNumber())
			return -1;

		if (other.getCalcNumber() < this.getCalcNumber())
			return 1;

		if (other.getCalcNumber() > this.getCalcNumber())
			return -1;

		return 0;
	}
	
	@Override
	public String toString() {
		// For example, calculation 3 named Boiler gives "3 Boiler", and a null name gives "3 "
		// with a trailing space.
		return getCalcNumber() + " " + (getName() == null ? "" : getName());
	}

	/*
	 * Reads the blob content as a UTF-8 string.
	 */
	public void setCalcData(Blob blob) {
		if (blob != null) {
			try {
				InputStream stream = blob.getBinaryStream();
				int l = 0;
				int pos = 0;
				// available() only sizes the first buffer; when it reports zero nothing is read
				// and xml keeps its previous value.
				int streamLength = stream.available();

				if (streamLength > 0) {
					byte[] b1 = new byte[8192];
					byte[] b = new byte[streamLength];
					
					do {
						// Reads in 8192-byte chunks until read returns -1. For example, if
						// available is 10000 and the stream yields 8192 and then 1808 bytes, b is
						// filled exactly.
						l = stream.read(b1);
						
						if (l > 0) {
							// When the stream yields more than available() reported, b grows to
							// exactly pos + l and the bytes read so far are copied across.
							if (pos + l > b.length) {
								byte[] tmp;
								tmp = b;
								b = new byte[pos + l];
								System.arraycopy(tmp, 0, b, 0, tmp.length);
							}

							System.arraycopy(b1, 0, b, pos, l);
							pos += l;
						}
					} while (l > 0);

					xml = new String(b, "UTF-8");
				}
			} catch (SQLException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getCalcData() {
		return xml;
	}

	@Override
	public long getEmissionId() {
		return emissionId;
	}

	@Override
	public void setEmissionId(long id) {
		this.emissionId = id;		
	}

	@Override
	@Transient
	public Interval getInterval() {
		// This lazy default means the date getters and setters below never see a null interval.
		if (interval == null)
			interval = Interval.getYear();
		return interval;
	}

	@Override
	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	@Column(name="BEGINDATE", nullable=false)
	public Date getBeginDate() {
		// BEGINDATE and ENDDATE are persisted through the interval, so calling setInterval after
		// loading replaces the dates just read.
		return getInterval().getBeginDate();
	}

	protected void setBeginDate(Date date) {
		getInterval().setBegin(date);
	}

	@Column(name="ENDDATE", nullable=false)
	public Date getEndDate() {
		return getInterval().getEndDate();
	}

	protected void setEndDate(Date date) {
		getInterval().setEnd(date);		
	}

	public IEmissionSource getEmissionSource() {
		return emissionSource;
	}

    public void setEmissionSource(IEmissionSource emissionSource) {
    	this.emissionSource = emissionSource;
    }
}
