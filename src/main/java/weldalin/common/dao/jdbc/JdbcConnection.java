package weldalin.common.dao.jdbc;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.Connection;

/**
 * Интерфейс к JDBC соединению
 * @see Connection
 */
public interface JdbcConnection {

	/**
	 * Создать соединение с БД
	 * @return соединение
	 * @throws DaoException исключительная ситуация
	 */
	Connection createConnection() throws DaoException;

	/**
	 * Получение соединение с БД, если соединение отсутствует
	 * то оно создается. Если соединение существует, возвращается
	 * текущее соединение используемое объектом по умолчанию
	 * @return соединение
	 * @throws DaoException исключительная ситуация
	 */
	Connection getConnection() throws DaoException;

	/**
	 * Выполнение скрипта БД
	 * @param url url к БД скрипту
	 * @throws DaoException исключительная ситуация
	 */
	void execScript(URL url) throws DaoException;
}
