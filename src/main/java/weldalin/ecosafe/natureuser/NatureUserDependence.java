package weldalin.ecosafe.natureuser;

import weldalin.common.WeldalinException;

/**
 * Интерфейс для работы с внешними данными перечня природопользователей
 *
 */
public interface NatureUserDependence
{
	/**
	 * Implemented by modules holding data keyed by nuCode, so a renamed or deleted nature user can
	 * be carried into their data.
	 */
	public void changeNuCode(String nuCode, String newNuCode) throws WeldalinException;
	public void deleteNatureUser(String nuCode) throws WeldalinException;
}
