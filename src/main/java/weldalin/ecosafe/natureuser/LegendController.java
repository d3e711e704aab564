package weldalin.ecosafe.natureuser;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage for the Legend records edited by LegendPanel.
 */
public interface LegendController {
	/**
	 * Возвращает список всех аттрибутов.
	 * 
	 * @return список Аттрибутов.
	 * @throws DaoException
	 *             при ошибке извлечения данных.
	 */
	public List<Legend> getLegends() throws DaoException;

	/**
	 * Сохраняет аттрибут.
	 * 
	 * @param legend
	 *            аттрибут для сохранения.
	 * @throws DaoException
	 *             при ошибке сохранения данных.
	 */
	public void save(Legend legend) throws DaoException;

	/**
	 * Удаляет аттрибут.
	 * 
	 * @param legend
	 *            удаляемый аттрибут.
	 * @throws DaoException
	 *             при ошибке удаления данных.
	 */
	public void delete(Legend legend) throws DaoException;

	/**
	 * Возвращает аттрибут по ключу.
	 * 
	 * @param id
	 *            значение ключа.
	 * @return найденый аттрибут или <code>null</code>, если не найден.
	 * @throws DaoException
	 *             при ошибке извлечения данных.
	 */
	public Legend getLegend(int id) throws DaoException;
}
