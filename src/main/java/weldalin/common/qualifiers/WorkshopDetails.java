/*
 * JPA entity for table B0100, keyed by nuCode and number through the WorkshopKey id class. Its
 * named queries list or delete every row for one nuCode. getName falls back to the short name, but
 * toString prints the raw name field. Equality and hashing use only number.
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
@Table(name = "B0100")
@IdClass(WorkshopKey.class)
@NamedQueries(value = {
		@NamedQuery(name = "Workshop.list", query = "SELECT p FROM WorkshopDetails p where p.nuCode=:nuCode"),
		@NamedQuery(name = "Workshop.deleteList", query = "DELETE FROM WorkshopDetails p where p.nuCode=:nuCode") })
public class WorkshopDetails extends Workshop {
	
	private String nuCode;
	private String number;
	private String shortName;
	private String name;
	
	public WorkshopDetails() {}
	public WorkshopDetails(String number) {this.number= number;}
	
	// Sets number through the one-argument constructor, then sets nuCode.
	public WorkshopDetails(String nuCode, String number) {this(number); this.nuCode = nuCode;}

	// The two @Id properties map columns KODP and NZ, the same columns WorkshopKey maps, and must
	// keep its property names.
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
	@Column(name = "NZ", length = 22)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	@Override
	@Column(name = "NAMEK", length = 20)
	public String getShortName() {
		return shortName;
	}

	@Override
	public void setShortName(String name) {
		this.shortName = name;
	}
	@Override
	@Column(name = "NAME", length = 50)
	public String getName() {
		// Falls back to shortName when name is null. For example, with no name and shortName "W1"
		// it returns "W1"; if both are null it returns null.
		return name == null  ? shortName : name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Reads the name field directly, so the shortName fallback in getName does not apply, and
		// this replaces the getter-based toString in Workshop.
		return new StringBuilder(String.valueOf(number)).append(' ').append(name).toString();
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Hash from number alone, matching equals.
		result = PRIME * result + ((number == null) ? 0 : number.hashCode());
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
		WorkshopDetails other = (WorkshopDetails) obj;
		// Null numbers are equal to each other; nuCode is not compared.
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}
	
}
