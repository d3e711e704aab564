/*
 * JPA entity for table LIM_PROM, identified by the pair nuCode and number through the WorkareaKey
 * id class. Its named queries select or delete every row for one nuCode. It implements the
 * Workarea accessors for name, area, sArea and ID, and keeps its own values in plain fields.
 * Equality and hashing look only at number, while the key class compares both parts.
 */
package weldalin.common.qualifiers;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "LIM_PROM")
@IdClass(WorkareaKey.class)
@NamedQueries(value = {
		@NamedQuery(name = "Workarea.list", query = "SELECT p FROM WorkareaDetails p where p.nuCode=:nuCode"),
		@NamedQuery(name = "Workarea.deleteList", query = "DELETE FROM WorkareaDetails p where p.nuCode=:nuCode") })
public class WorkareaDetails extends Workarea {
	
	private String nuCode;
	private String number;
	private String name;
	// Both areas start at 0 rather than null, so a new instance reports 0 for each until a setter
	// runs.
	private Double area = 0d;
        private Double sArea= 0d;
        private String id = "";
	public WorkareaDetails() {}
	public WorkareaDetails(String number) {
		this.number = number; 
		}
	
	// Delegates to the one-argument constructor for number, then fills in the other key part.
	public WorkareaDetails(String nuCode, String number) { this(number); this.nuCode = nuCode; }

	// This @Id property and the one on getNumber must keep the property names used by WorkareaKey,
	// which @IdClass requires.
	@Id
	@Column(name = "KODP", length = 20)
	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
	@Override
	@Id
	@Column(name = "NUMBER", length = 22)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	@Column(name = "NAME", length = 50)
	public String getName() {
		// A null name reads as an empty string here, but toString reads the field itself, so a row
		// with number "7" and no name prints as "7 null".
		return name == null ? "" : name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(number)).append(' ').append(name).toString();
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Only number feeds the hash, which keeps it consistent with equals.
		result = PRIME * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass is never equal to this one.
		if (getClass() != obj.getClass())
			return false;
		WorkareaDetails other = (WorkareaDetails) obj;
		// Two null numbers count as equal.
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}

	@Override
	public Double getArea() {
		return area;
	}
	
	@Override
	public Double getSArea() {
		return sArea;
	}
  @Override
  public void setArea(Double val) {
      area=val;
  }
  @Override
  public void setSArea(Double val) {
      sArea=val;
  }

  @Override
  public String getID() {
    return id;
  }
  @Override
  public void setID(String val) {
    id=val;
  }

}
