/*
 * Region node of the KLREG reference that links up to its parent and down to a map of children
 * keyed by string. hasChild and allChilds are flags set by callers and kept apart from the map.
 * equals and hashCode use only the code, while compareTo orders by name, so two regions with the
 * same name but different codes sort as equal yet are not equal.
 */
package weldalin.common.qualifiers.region;

import weldalin.common.Region;

import java.io.Serializable;
import java.util.Map;

/**
 * Данные региона справочника KLREG с загруженными дочерними регионами.
 */
public class RegionDetails implements Region, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String fullName;
	private int level;
	private RegionType type;
	private String postcode;
	private String okato;
	private String oktmo;
	private RegionDetails parent;
	private Map<String, RegionDetails> childs;
	private boolean hasChild;
	private boolean allChilds;

	public RegionDetails(String code, String name, int level, RegionType type, String postcode, String okato) {
		this.code = code;
		this.name = name;
		// fullName starts as the short name until setFullName replaces it.
		this.fullName = name;
		this.level = level;
		this.type = type;
		this.postcode = postcode;
		this.okato = okato;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * A rayon (4-character code) gets " район" after its name, a city (7) gets "г. " before it.
	 */
	public String getSignName() {
		// Example: name Ivanovo with code 3701 gives "Ivanovo район", with a 7-character code it
		// gives "г. Ivanovo", and with any other length or a null code it gives the bare name.
		if (code != null && code.length() == 4)
			return name + " район";
		if (code != null && code.length() == 7)
			return "г. " + name;
		return name;
	}

	public int getLevel() {
		return level;
	}

	public RegionType getType() {
		return type;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getOkato() {
		return okato;
	}

	public void setOkato(String okato) {
		this.okato = okato;
	}

	public String getOktmo() {
		return oktmo;
	}

	public void setOktmo(String oktmo) {
		this.oktmo = oktmo;
	}

	public RegionDetails getParent() {
		return parent;
	}

	public void setParent(RegionDetails parent) {
		this.parent = parent;
	}

	public void setParent(Region parent) {
		// Casts without a check, so passing a Region that is not a RegionDetails throws
		// ClassCastException.
		this.parent = (RegionDetails) parent;
	}

	/**
	 * Uses the same code-length rule as getSignName and returns an empty string for every other
	 * length.
	 */
	public String getSign() {
		if (code != null && code.length() == 4)
			return "район";
		if (code != null && code.length() == 7)
			return "г.";
		return "";
	}

	public Map<String, RegionDetails> getChilds() {
		return childs;
	}

	public void setChilds(Map<String, RegionDetails> childs) {
		this.childs = childs;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isAllChilds() {
		return allChilds;
	}

	public void setAllChilds(boolean allChilds) {
		this.allChilds = allChilds;
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy: the clone shares the parent and the childs map with the original, so
			// changes to the map show in both.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public int compareTo(Region o) {
		if (o == null)
			return 1;
		// String.valueOf turns a null name into "null", so regions without names sort as that text
		// instead of failing.
		return String.valueOf(getName()).compareTo(String.valueOf(o.getName()));
	}

	@Override
	public boolean equals(Object obj) {
		// A region with a null code equals nothing, not even itself.
		return obj instanceof Region && code != null && code.equals(((Region) obj).getCode());
	}

	@Override
	public int hashCode() {
		// Agrees with equals: the hash comes from the code alone, and a null code gives 0.
		return code == null ? 0 : code.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
