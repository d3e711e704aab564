/*
 * Persistent fuel type whose coefficients `Hg1ASource.calc` multiplies with the burned quantity.
 * Identity for `equals` and `hashCode` is the code alone, while `equalsProperty` compares the name
 * and coefficients but not the code or unit. The setters turn null into zero, but `fromXml`
 * assigns fields directly, so a missing attribute leaves a null that callers must guard. `toXml`
 * writes one fuel element with attributes that `fromXml` reads back; the unit is not among them.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.xml.sax.Attributes;

@Entity
@Table(name = "FUEL")
@NamedQueries(@NamedQuery(name="Fuel.listFuel", query="SELECT p FROM Fuel p"))
public class Fuel implements Serializable {

    private Integer code;
    private String name;
    private String unit;
    /**
     * Coefficients default to zero, so a freshly built fuel yields zero emissions until values are
     * set.
     */
    private Double tnz = 0.0;
    private Double k1 = 0.0;
    private Double k2 = 0.0;
    private Double k3ch4 = 0.0;
    private Double k3n2o = 0.0;

    public Fuel() {
    }

    public Fuel(int code) {
        this.code = code;
    }

    public Fuel(int code, String name, String unit) {
        this.code = code;
        this.name = name;
        this.unit = unit;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    public Integer getCode() {
        return this.code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    
	/**
	 * The unit column is limited to 20 characters.
	 */
	@Column(length = 20)
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getTnz() {
		return tnz;
	}

	public void setTnz(Double tnz) {
		// A null, for example from a null database column, is stored as 0 so the calculations
		// never see null through this path.
		this.tnz = tnz != null ? tnz : 0;
	}

	public Double getK1() {
		return k1;
	}

	public void setK1(Double k1) {
		this.k1 = k1 != null ? k1 : 0;
	}

	public Double getK2() {
		return k2;
	}

	public void setK2(Double k2) {
		this.k2 = k2 != null ? k2 : 0;
	}

	public Double getK3ch4() {
		return k3ch4;
	}

	public void setK3ch4(Double k3ch4) {
		this.k3ch4 = k3ch4 != null ? k3ch4 : 0;
	}

	public Double getK3n2o() {
		return k3n2o;
	}

	public void setK3n2o(Double k3n2o) {
		this.k3n2o = k3n2o != null ? k3n2o : 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null code hashes to zero, consistent with equals, which accepts a null code.
		result = prime * result + ((code == null) ? 0 : code.intValue());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison: an instance of a subclass is never equal to a plain `Fuel` with
		// the same code.
		if (getClass() != obj.getClass())
			return false;
		Fuel other = (Fuel) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		return true;
	}
	
	
	@Override
	public String toString() {
		// Returns null when no name has been set.
		return getName();
	}

	/*************************************
	 * методы для записи/чтения данных в/из XML
	 ********************** */

	public void toXml(StringBuffer xml) {
		xml.append("<fuel ");
		// The unit is not written, so a round trip through `fromXml` leaves unit null.
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("name", name));
		xml.append(XMLCoder.field2Xml("tnz", tnz));
		xml.append(XMLCoder.field2Xml("k1", k1));
		xml.append(XMLCoder.field2Xml("k2", k2));
		xml.append(XMLCoder.field2Xml("k3ch4", k3ch4));
		xml.append(XMLCoder.field2Xml("k3n2o", k3n2o));
		xml.append("/>");
	}

	/**
	 * создание экземпляра Fuel из XML
	 * 
	 * @param attrib атрибуты элемента
	 * @return новый экземпляр Fuel
	 */
	public static Fuel fromXml(Attributes attrib) {
		Fuel result = new Fuel();
		// The code attribute is required: `Integer.parseInt` throws `NumberFormatException` when
		// it is absent or not numeric.
		result.code = Integer.parseInt(attrib.getValue("code"));
		result.name = attrib.getValue("name");
		String value = attrib.getValue("tnz");
		// An absent attribute leaves the field null, bypassing the setter's null-to-zero rule.
		result.tnz = (value != null) ? Utilities.parseDouble(value) : null;
		value = attrib.getValue("k1");
		result.k1 = (value != null) ? Utilities.parseDouble(value) : null;
		value = attrib.getValue("k2");
		result.k2 = (value != null) ? Utilities.parseDouble(value) : null;
		value = attrib.getValue("k3ch4");
		result.k3ch4 = (value != null) ? (Utilities.parseDouble(value)) : null;
		value = attrib.getValue("k3n2o");
		result.k3n2o = (value != null) ? (Utilities.parseDouble(value)) : null;
		return result;
	}

	/**
	 * Сравнение двух видов топлива по свойствам 
	 * 
	 * @param other
	 * @return true если свойства обоих видов топлива совпадают
	 */
	public boolean equalsProperty(Fuel other) {
		// Compares every persistent value except code and unit, using null-safe `Double.equals`
		// and `String.equals`; `Double.equals` treats 0.0 and -0.0 as different.
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (k1 == null) {
			if (other.k1 != null)
				return false;
		} else if (!k1.equals(other.k1))
			return false;
		if (k2 == null) {
			if (other.k2 != null)
				return false;
		} else if (!k2.equals(other.k2))
			return false;
		if (k3ch4 == null) {
			if (other.k3ch4 != null)
				return false;
		} else if (!k3ch4.equals(other.k3ch4))
			return false;
		if (k3n2o == null) {
			if (other.k3n2o != null)
				return false;
		} else if (!k3n2o.equals(other.k3n2o))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (tnz == null) {
			if (other.tnz != null)
				return false;
		} else if (!tnz.equals(other.tnz))
			return false;
		return true;
	}
}
