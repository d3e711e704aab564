package weldalin.common.dao.jdbc;

import and.dbcomp.dao.DaoException;

/**
 * Шаблон для создания Dao-модели данных<br>
 * Поддерживает все CRUD операции, а также производные второстепенные
 * применительно к конкретной сушности модели данных
 * @see AbstractDao
 */
abstract public class TemplateDao<E> extends AbstractDao {

	/**
	 * Найти запись
	 * @param obj ключевая информация, анализ происходит в зависимости от формы реализации
	 * @return Объект, содержащий данные найденного
	 * @throws DaoException возбуждается, если в процессе поиска произошли исключительные ситуации
	 */
	public abstract E find(Object obj) throws DaoException;

	/**
	 * Удалить запись
	 * @param obj запись, удалить из БД
	 * @throws DaoException возбуждается, если в процессе удаления произошли исключительные ситуации
	 */
	public abstract void delete(E obj) throws DaoException;

	/**
	 * Изменить запись
	 * @param obj запись, изменить в БД
	 * @throws DaoException возбуждается, если в процессе изменения произошли исключительные ситуации
	 */
	public abstract void update(E obj) throws DaoException;

	/**
	 * Добавить запись в базу
	 * @param obj запись, добавить в БД
	 * @throws DaoException возбуждается, если в процессе добавления произошли исключительные ситуации
	 */
	public abstract void insert(E obj) throws DaoException;
}
