package weldalin.common.dao.jdbc;

import weldalin.common.Reestr;

import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.Connection;

/**
 * Стандартная реализация JDBC DAO фабрики<br>
 * Предназначена для создания соединения с БД
 * @see JdbcConnection
 */
public class DAOFactory implements JdbcConnection {

	/** Источник БД */
	private DbSource		dbSource;
	/** Единственный экземпляр */
    static DAOFactory		daoFactory;
	/** Соединение */
	protected Connection	connection;

	/**
	 * Закрытый конструктор
	 */
	private DAOFactory() {
    }

	/**
	 * Конструктор
	 * @param dbSource источник соединения с БД
	 */
	public DAOFactory(DbSource dbSource) {
		this.dbSource = dbSource;
		// Every public construction replaces the shared instance that getInstance returns.
		daoFactory = this;
	}

	/**
	 * Получить единственный экземпляр
	 * @return единственный экземпляр
	 */
	public static DAOFactory getInstance() {
		if(daoFactory == null) {
			// A lazily created instance has no source until getDbSource creates a default one;
			// creation is not synchronized.
			daoFactory = new DAOFactory();
		}
		return daoFactory;
	}

	/**
	 * Получить источник БД
	 * @return источник БД
	 */
	public DbSource getDbSource() {
		if(dbSource == null) {
			dbSource = new DbSource();
			// Auto-commit is off, so DAOs must commit or roll back themselves.
			dbSource.setAutoCommit(false);
		}
		return dbSource;
	}

	/**
	 * Установить источник БД
	 * @param dbSource источник БД
	 */
	public void setDbSource(DbSource dbSource) {
		this.dbSource = dbSource;
		// A null argument throws NullPointerException after the field is already assigned.
		dbSource.setAutoCommit(false);
	}

	@Override
	public Connection createConnection() throws DaoException {
		try {
			// Always opens a new connection, unlike getConnection, which caches one.
			return getDbSource().createConnection();
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Получить соединение с БД, при отсутствии оно создается
	 */
	@Override
	public Connection getConnection() throws DaoException {
		if(connection == null) {
			try {
				// The first connection is cached for the factory's lifetime and published in the
				// registry under the key "Connection".
				connection = getDbSource().getConnection();
                Reestr.getInstance().put("Connection", connection);
			} catch (Throwable e) {
				throw new DaoException(e);
			}
		}
		return connection;
	}

	/**
	 * Выполнение скрипта БД
	 * @param url url к БД скрипту
	 * @throws DaoException исключительная ситуация
	 */
	@Override
	public synchronized void execScript(URL url) throws DaoException {
		// The default script charset is UTF-8.
		execScript(url, "UTF-8");
	}

	/**
	 * Выполнение скрипта БД
	 * @param url url к БД скрипту
	 * @param charSet кодировка текста в скрипте
	 * @throws DaoException исключительная ситуация
	 */
	public synchronized void execScript(URL url, String charSet) throws DaoException {
		execScript(getConnection(), url, charSet);
	}

	/**
	 * Выполнение скрипта БД
	 * @param connection подключение к БД
	 * @param url url к БД скрипту
	 * @param charSet кодировка текста в скрипте
	 * @throws DaoException исключительная ситуация
	 */
	public static void execScript(Connection connection, URL url, String charSet) throws DaoException {
		DbSource.execScript(connection, url, charSet);
	}
}
