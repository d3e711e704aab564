/*
 * Holds the data shared by all coal descriptions: a code, the coal kind, the field, the stamp and
 * the ash pollutant code and name. The q, a and s accessors here return 0 and ignore writes;
 * subclasses that keep these values override them.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

public class CoalBase {
	
	public enum CoalKind {
		coal("Каменный уголь"),
		brown("Бурый уголь"),
		anthracite("Антрацит");
		
		private String name;
		
		private CoalKind(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}	
	
	private int code;
	private CoalKind kind = CoalKind.coal;
	private CoalField coalField;
	private String stamp;
	/**
	 * By default ash is reported as pollutant 2908 with the matching name below.
	 */
	private int ashCode = 2908;
	private String ashName = "Пыль неорганическая (SiO2 20-70%)";
	

	public CoalBase(int code) {
		this.code = code;
	}
	
	public CoalBase(int code, CoalKind kind, CoalField coalField, String stamp) {
		this.code = code;
		this.kind = kind;
		this.coalField = coalField;
		this.stamp = stamp;
	}

	public int getCode() {
		return code;
	}
	
	public CoalField getCoalField() {
		return coalField;
	}
	public void setCoalField(CoalField field) {
		coalField = field;
	}
	public CoalKind getKind() {
		return kind;
	}
	public void setKind(CoalKind kind) {
		this.kind = kind;
	}
	public String getStamp() {
		return stamp;
	}
	public void setStamp(String stamp) {
		this.stamp = stamp;
	}
		
	public int getAshCode() {
		return ashCode;
	}
	
	/**
	 * Codes of 0 or less are ignored; a positive code clears the name, so setAshName must come
	 * after setAshCode to keep a name.
	 */
	public void setAshCode(int ashCode) {
		if (ashCode > 0) {
			this.ashCode = ashCode;
			ashName = null;
		}
	}
	
	public String getAshName() {
		return ashName;
	}
	
	public void setAshName(String ashName) {
		this.ashName = ashName;
	}
	
	/**
	 * These stay zero for subclasses that do not override them, such as CoalSimp.
	 */
	public double getA() {
		return 0;
	}

	public void setA(double a) {
	}

	public double getQ() {
		return 0;
	}

	public void setQ(double q) {
	}

	public double getS() {
		return 0;
	}

	public void setS(double s) {
	}
	
	/**
	 * Examples: field "X" with stamp "Y" gives "X Y"; field only gives "X"; neither gives an empty
	 * string.
	 */
	public String toString() {
		if (getCoalField() == null)
			return getStamp() == null ? "" : getStamp();
		else
			return getStamp() == null ? getCoalField().getName() : getCoalField().getName() + " " + getStamp();
	}
	
}
