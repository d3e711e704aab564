package weldalin.ecosafe.natureuser;

import weldalin.common.WeldalinException;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Coordinate storage keyed by NuCode; changeNuCode must be called when an object's code changes,
 * or its coordinates stay under the old code.
 */
public interface GeoDataController {

	/**
	 * Сохраняет координаты объекта.
	 * 
	 * @param cd
	 *            координаты для сохранения.
	 * @throws DaoException
	 *             при ошибке сохранения данных.
	 */
	public void save(GeoData cd) throws DaoException;

	/**
	 * Возвращает данные с координатами по данному NuCode.
	 * 
	 * @param nuCode
	 *            NuCode объекта, для которого нужны координаты.
	 * @return найденные координаты.
	 * @throws DaoException
	 *             при ошибке извлечения данных.
	 */
	public GeoData find(String nuCode) throws DaoException;

	/**
	 * Возвращает список координат по данному NuCode.
	 * 
	 * @param nuCode
	 *            NuCode объектов.
	 * @return список найденных координат.
	 * @throws DaoException
	 *             при ошибке извлечения данных.
	 */
	public List<GeoData> getList(String nuCode) throws DaoException;

	/**
	 * Удаляет координаты по данному NuCode.
	 * 
	 * @param nuCode
	 *            NuCode объектов.
	 * @throws DaoException
	 *             при ошибке удаления данных.
	 */
	public void remove(String nuCode) throws DaoException;

	/**
	 * Удаляет данные с координатами по данному NuCode.
	 * 
	 * @param nuCode
	 *            NuCode объекта, которого координаты удаляем.
	 * @throws DaoException
	 *             при ошибке удаления данных.
	 */
	public void delete(String nuCode) throws DaoException;

	/**
	 *  Изменяет NuCode в данных координат
	 * @param oldNuCode - старое значение NuCode
	 * @param newNuCode - новое значение NuCode
	 */
	public void changeNuCode(String oldNuCode, String newNuCode) throws WeldalinException;
}
