package weldalin.ecosafe.air;

import java.io.Serializable;

/**
 * Serializable because sources cross the remote EJB boundary.
 */
public interface IEmissionSource extends Serializable {

	/**
	 * Возвращает код источника выброса.
	 */
	public int getNumber();

	/**
	 * Возвращает краткое название источника выброса.
	 */
	public String getName();
}
