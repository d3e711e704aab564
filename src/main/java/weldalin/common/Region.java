package weldalin.common;

import java.util.Map;

/**
 * Регион (субъект, район, город, населенный пункт) справочника KLREG.
 */
public interface Region extends Comparable<Region> {

	/** Вид региона по длине кода: 2 - субъект, 4 - район, 7 - город, 12 - населенный пункт */
	enum RegionType {
		/**
		 * The order follows the code lengths in the comment: 2, 4, 7, 12.
		 */
		Region, Rayon, City, Village
	}

	String getCode();

	String getName();

	/** Полное имя с именами родителей */
	String getFullName();

	/** Имя со знаком вида ("г. ...", "... район") */
	String getSignName();

	int getLevel();

	RegionType getType();

	String getPostcode();

	void setPostcode(String postcode);

	String getOkato();

	void setOkato(String okato);

	String getOktmo();

	Region getParent();

	/**
	 * This can be null, and RegionsList checks for that before walking the children.
	 */
	Map<String, ? extends Region> getChilds();

	boolean isHasChild();

	void setHasChild(boolean hasChild);

	/**
	 * When this is true, RegionsList.toString appends "*" to the code.
	 */
	boolean isAllChilds();

	void setAllChilds(boolean allChilds);

	void setParent(Region parent);

	/** The kind word after the name: "район" for a rayon, "г." for a city, otherwise "". */
	String getSign();

	Object clone();
}
