package weldalin.common.dao.jdbc;

import and.dbcomp.dao.DaoException;

import java.sql.Connection;

/**
 * Стандартная реализация JDBC Dao-объекта<br>
 * @see Connection
 */
public class BaseDAO {

	/** Подключение */
	private JdbcConnection 		connection;

	/**
	 * Конструктор
	 * @param connection подключение
	 */
	public BaseDAO(JdbcConnection connection) {
		// The connection holder is stored as given; getConnection fails with NullPointerException
		// if it was null.
		this.connection = connection;
	}

	/**
	 * Получение подключения
	 * @return подключение
	 */
	protected JdbcConnection getJdbcConnection() {
		return connection;
	}

	/**
	 * Получение соединения с БД
	 * @return подключение
	 * @throws DaoException исключительная ситуация
	 */
	public Connection getConnection() throws DaoException {
		return getJdbcConnection().getConnection();
	}
}
