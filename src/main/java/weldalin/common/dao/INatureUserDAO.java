package weldalin.common.dao;

import weldalin.common.NatureUser;

import and.dbcomp.dao.DaoException;

import java.util.Collection;

/**
 * Интерфейс для работы с таблицей пользователей
 *
 */
public interface INatureUserDAO {

	/**
	 * Добавление элемента в таблицу пользователей
	 * @param nu данные пользователя
	 * @throws DaoException
	 */
	public void insertNatureUser(NatureUser nu) throws DaoException;

	/**
	 * Удаление пользователя из таблицы
	 * @param id - код пользователя
	 * @throws DaoException
	 */
	public void deleteNatureUser(String id) throws DaoException;

	/**
	 * Поиск пользователя по коду
	 * @param code - код пользователя
	 * @return данные найденного пользователя
	 * @throws DaoException
	 */
	public NatureUser findNatureUser(String code) throws DaoException;

	/**
	 * Обновление записи в таблице пользователей
	 * @param nu - данные пользователя
	 * @param prevId - предыдущий код пользователя
	 * @throws DaoException
	 */
	public void updateNatureUser(NatureUser nu, String prevId) throws DaoException;

	/**
	 * Выборка всех пользователей
	 * @return коллекция пользователей
	 * @throws DaoException
	 */
	public Collection<NatureUser> selectNatureUsersTO() throws DaoException;
}
