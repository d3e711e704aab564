package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Work area record with actual and design areas; the areas are nullable Doubles.
 */
public abstract class Workarea implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Возвращает номер
	 * 
	 * @return номер
	 */
	public abstract String getNumber();

	/**
	 * Возвращает имя
	 * 
	 * @return имя
	 */
	public abstract String getName();

	/**
	 * Возвращает площадь
	 * 
	 * @return площадь
	 */
	public abstract Double getArea();

	/**
	 * Устанавливает площадь
	 * 
	 * @param area
	 *            площадь
	 */
	public abstract void setArea(Double area);
	
	/**
	 * Возвращает проектную площадь
	 * 
	 * @return проектная площадь
	 */
	public abstract Double getSArea();

	/**
	 * Устанавливает проектную площадь
	 * 
	 * @param sArea
	 *            проектная площадь
	 */
	public abstract void setSArea(Double sArea);
	
	/**
	 * Устанавливает название
	 * 
	 * @param name
	 *            название
	 */
	public abstract void setName(String name);
	
	/**
	 * Возвращает идентификатор рабочей площадки
	 * 
	 * @return идентификатор рабочей площадки
	 */
	public abstract String getID();

	/**
	 * Устанавливает идентификатор рабочей площадки
	 * 
	 * @param id
	 *            идентификатор рабочей площадки
	 */
	public abstract void setID(String id);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Prints the number and name separated by a space; a null number prints as "null".
		return new StringBuilder(String.valueOf(getNumber())).append(' ').append(getName()).toString();
	}
}
