/*
 * Holds the values needed to open a methodics window: legacy codes, methodics ID and code, source,
 * display names, INN, region and year, plus a flag saying whether another methodics may be picked.
 * Every field is set and read through plain accessors. Identity is narrower than the data: equals
 * and hashCode use only id, metCode, nuCode and source.
 */
package weldalin.ecosafe.air.methodics;

/**
 * Информация, необходимая для открытия окна методики, при ее запуске
 * из РВ "Нормативы выбросов" или "Контроль соблюдения установленных
 * нормативов выбросов".  
 */

public abstract class AbstractCallParam {

	/** Устаревший код НУ */
	private String nuCode;

	/** ID методики, созданной для данного НУ */ 
	private long id;

	/** Код методики */
	private int metCode;

	/** Код источника */
	private int source;

	/** Название источника */
	private String nameSource;

	/** Название Пользователя */
	private String nameUser;

	/** Название Расчета */
	private String nameCalc;

	/** Возможно ли выбрать другую методику */
	private boolean selectable = false;
	
	/** ИНН */
	private String inn;
	
	private String region;
	
	/** Контроль соблюдения норм - год */
	private int year;
	
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	public String getNuCode() {
		return nuCode;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setMetCode(int metCode) {
		this.metCode = metCode;
	}

	public int getMetCode() {
		return metCode;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSource() {
		return source;
	}
	
	public void setNameSource(String nameSource) {
		this.nameSource = nameSource;
	}
	
	public String getNameSource() {
		// A missing source name is returned as an empty string, so callers can display or
		// concatenate it without a null check.
		return nameSource == null ? "" : nameSource;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameCalc(String nameCalc) {
		this.nameCalc = nameCalc;
	}

	public String getNameCalc() {
		return nameCalc;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	public String getInn() {
		return inn;
	}
	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}


	/**
	 * Combines the four identity fields with the usual 31-multiplier scheme, folding the long id
	 * into an int with id ^ (id >>> 32); for example, id 1, metCode 2, nuCode null and source 3
	 * give 1, 32, 994, 30814 and then 955237. Changing any of these four fields through a setter
	 * while the object sits in a hash-based collection leaves it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + (int) (id ^ (id >>> 32));
		result = PRIME * result + metCode;
		result = PRIME * result + ((nuCode == null) ? 0 : nuCode.hashCode());
		result = PRIME * result + source;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means two different subclasses never count as equal, even when all
		// four identity fields match.
		if (getClass() != obj.getClass())
			return false;
		final AbstractCallParam other = (AbstractCallParam) obj;
		if (id != other.id)
			return false;
		if (metCode != other.metCode)
			return false;
		if (nuCode == null) {
			if (other.nuCode != null) {
				return false;
			}
		} else if (!nuCode.equals(other.nuCode)) {
			return false;
		}
		if (source != other.source)
			return false;
		return true;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean value) {
		selectable = value;
	}

}
