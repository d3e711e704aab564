package weldalin.common.dao.jdbc;

import weldalin.common.LogData;
import weldalin.common.dao.ProgressObject;

import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.logging.Logger;

/**
 * Абстрактный класс для моделей данных, использующий JDBC и использующий DaoException<br>
 * Содержит вспомогательные методы для операций с данными, а также
 * служебные операции для Dao-объектов типа: посыл сообщений,
 * работа с индикатором операции, вывод сообщений и т.п.
 * @see and.dbcomp.dao.AbstractDao
 */
public abstract class AbstractDao extends and.dbcomp.dao.AbstractDao {

	/** Логгер */
    private static final Logger 	logger = Logger.getLogger("weldalin.gias");
	/** Объект отображения хода работы */
    private ProgressObject 			progressObject;
	/** Название хоста */
	private String					hostName;
	/** Системное имя пользователя ХОСТА!!! */
	private String					systemUser;

	/**
	 * Конструктор по умолчанию
	 */
    public AbstractDao() {
    	// Takes its source from the shared factory instance; if no factory was built with a
    	// source, the factory creates a DbSource with auto-commit turned off.
    	super(DAOFactory.getInstance().getDbSource());
    }

    /**
	 * Конструктор
	 * @param connection подключение
	 */
    public AbstractDao(DbSource connection) {
    	super(connection);
    }

	/**
	 * Создание таблицы, если она не существует
	 * @return результат создания таблицы
	 */
    @Override
	protected boolean createIfNotExists() {
    	boolean 	result = false;
    	try {
    		showProgress("Создание таблицы "+getTableName());
    		// The progress indicator is hidden in finally, so it disappears even when table
    		// creation throws.
    		result = super.createIfNotExists();
    	} finally {
    		hideProgress();
    	}
    	return result;
    }

    /**
	 * Спрятать показ хода работы
	 */
    protected void hideProgress() {
    	// The progress object is optional; with none set, progress calls do nothing.
    	if(getProgressObject() != null)
    		getProgressObject().hideProgress();
    }

    /**
	 * Показать ход работы
	 * @param message сообщение на показ процесса
	 */
	protected void showProgress(String message) {
    	if(getProgressObject() != null)
    		getProgressObject().showProgress(message);
    }

    /**
	 * Установить объект отображения хода работы
	 * @param progressObject объект отображения хода работы
	 */
	public void setProgressObject(ProgressObject progressObject) {
		this.progressObject = progressObject;
	}

	/**
	 * Получить объект отображения хода работы
	 * @return объект отображения хода работы
	 */
	public ProgressObject getProgressObject() {
		return progressObject;
	}

	/**
	 * Подучить URL на скрипт к БД, который инициализирует таблицу,
	 * используется, если сама модель должна инициализировать
	 * таблицу при первом обращении к ней, обычно применяется
	 * для конечных моделей, которые имеют справочный характер.
	 * @return URL к БД скрипту
	 */
	protected URL getScriptUrl() {
    	return null;
    }

	/**
	 * Выполнить БД скрипт, URL используемого скрипта получить
	 * в getScriptUrl();
	 * @throws DaoException исключительная ситуация
	 * @see AbstractDao#getScriptUrl()
	 */
	protected void executeScript() throws DaoException {
    	URL		url = getScriptUrl();
    	if(url != null) {
    		// A null charset is passed through to DbSource.execScript, unlike the factory's own
    		// execScript, which defaults to UTF-8.
    		DAOFactory.execScript(getConnection(), url, null);
    	}
    }

	/**
	 * Получить имя главного участника (основного пользователя)
	 * @return имя главного участника системы
	 */
	protected String getPrincipalName() {
		return System.getProperty("user.name");
	}

	/**
	 * Получить имя хоста, на которой запущено приложение
	 * @return имя хоста, на которой запущено приложение
	 */
	public String getHostName() {
		// A host name set on this object wins; otherwise the COMPUTERNAME environment variable is
		// read, which yields null where that variable is not defined.
		return hostName != null ? hostName : System.getenv().get("COMPUTERNAME");
	}

	/**
	 * Получить системное имя пользователя хоста
	 * @return системное имя пользователя хоста
	 */
	public String getHostUser() {
		// A user set on this object wins; otherwise the JVM user.name property is used.
		return systemUser != null ? systemUser : System.getProperties().getProperty("user.name");
	}

	/**
	 * Получить логгер для текущего класса
	 * @return логгер
	 */
    protected Logger getLogger() {
		return logger;
	}

    /**
	 * Послать сообщение данные которого находится в {@link LogData}
	 * @param logData данные для посылки сообщения
	 */
	protected void sendLog(LogData logData) {
		getLogger().log(logData.getLevel(), logData.getMessage(), logData.getParams());
	}

	/**
	 * Послать список сообщений данные которых находится в списке {@link List}
	 * @param logList список с данными для посылки сообщений
	 */
	protected void sendLog(List<LogData> logList) {
		// A null list is ignored, but a null element inside the list would throw.
		if(logList == null)
			return;
		for (LogData logData : logList) {
			getLogger().log(logData.getLevel(), logData.getMessage(), logData.getParams());
		}
	}

	/**
	 * Посчитанть кол-во записей в модели
	 * @return кол-во записей
	 * @throws SQLException
	 * @throws DaoException
	 */
	protected long countRow() throws SQLException, DaoException {
		PreparedStatement selectAllStatement = prepareStatement("select count(*) from "+getTableName());
		try {
			ResultSet		rs = executeQuery(selectAllStatement);
			try {
				// count(*) always returns exactly one row, so the result of next() is not checked.
				rs.next();
				return rs.getLong(1);
			} finally {
				// The result set and the statement are closed in nested finally blocks, so both
				// are released even if reading fails.
				rs.close();
			}
		} finally {
			selectAllStatement.close();
		}
	}

	/**
	 * Проверить на пустоту модель, таблицу
	 * @return {@code true}, если записей нет
	 * @throws SQLException
	 */
	protected boolean emptyTable() throws SQLException, DaoException {
		if(countRow() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Установка данных из объекта record для подготовленного запроса statement
	 * @param statement подготовленный запрос
	 * @param record запись с данными, для записи в БД
	 * @throws SQLException исключительная ситуация
	 */
	protected void setFieldFormData(PreparedStatement statement, Object record) throws SQLException {
		// Parameters are matched by the statement's result-column metadata, one-based, so this
		// only lines up when the statement's columns mirror its parameters in the same order.
		for(int i = 1; i <= statement.getMetaData().getColumnCount(); ++i) {
			String	fieldName 		= statement.getMetaData().getColumnName(i);
			Object	data 			= getData(fieldName, record);
			setTypeData(statement, i, data);
		}
	}

	/**
	 * Работа с типом данных в зависимости от типа данных
	 * @param i номер столбца
	 * @throws SQLException исключительная ситуация
	 */
	protected void setTypeData(PreparedStatement statement, int i, Object data) throws SQLException {
		// When data is null or of another wrapper class, SQL NULL is bound for the primitive
		// setters; the object setters receive null.
		switch (statement.getMetaData().getColumnType(i)) {
		case Types.TINYINT: 	if(data instanceof Byte) statement.setByte(i, (Byte)data); else statement.setNull(i, Types.TINYINT); 	break;
		case Types.SMALLINT: 	if(data instanceof Short) statement.setShort(i, (Short)data); else statement.setNull(i, Types.SMALLINT);	break;
		case Types.INTEGER: 	if(data instanceof Integer) statement.setInt(i, (Integer)data); else statement.setNull(i, Types.INTEGER);	break;
		case Types.BIGINT: 		if(data instanceof Long) statement.setLong(i, (Long)data); else statement.setNull(i, Types.BIGINT);		break;
		case Types.REAL: 		if(data instanceof Float) statement.setFloat(i, (Float)data); else statement.setNull(i, Types.REAL);	break;
		// FLOAT and DOUBLE both expect a Double, while REAL expects a Float; an Integer for a
		// DOUBLE column does not match.
		case Types.FLOAT:
		case Types.DOUBLE: 		if(data instanceof Double) statement.setDouble(i, (Double)data); else statement.setNull(i, statement.getMetaData().getColumnType(i));	   					break;
		case Types.DECIMAL:
		case Types.NUMERIC: 	statement.setBigDecimal(i, data instanceof BigDecimal ? (BigDecimal)data : null);			break;
		case Types.CHAR:
		case Types.VARCHAR: 	statement.setString(i, data instanceof String ? (String)data : null);					    break;
		case Types.DATE: 		statement.setDate(i, data instanceof Date ? (Date)data : null);							    break;
		case Types.TIME:		statement.setTime(i, data instanceof Time ? (Time)data : null);							    break;
		case Types.TIMESTAMP: 	statement.setTimestamp(i, data instanceof Timestamp ? (Timestamp)data : null);			    	break;
		case Types.BLOB:
		case Types.CLOB:
		// BLOB, CLOB, OTHER and unknown types are left unset, so those parameters must be bound
		// elsewhere before execution.
		case Types.OTHER: 		// Может поле снабжено автоинкрементом!
		default: break;
		}
	}

	/**
	 * Получение данных по имени поля и записи, если таблица не реализуется на конкретную запись, запись может быть null
	 * @param fieldName
	 * @return
	 */
	protected Object getData(String fieldName, Object record) {
		// The default returns null for every field; subclasses override this to supply values.
		return null;
	}

	/**
	 * Получение данных из БД в объект в зависимости от типа полей и заполнения ими соответствующих полей объекта
	 * @param statement
	 * @throws SQLException
	 */
	protected Object getDataFromRecord(PreparedStatement statement) throws SQLException {
		Object 	data = null;
		// The data object is threaded through setData for each column, and putData receives it
		// once per row, after all columns are read.
		for(int i = 1; i <= statement.getMetaData().getColumnCount(); ++i) {
			String	fieldName 	= statement.getMetaData().getColumnName(i);
			data 				= setData(fieldName, data, getTypeData(statement, i));
		}
		putData(data);
		return data;
	}

	/**
	 * Работа с типом данных в зависимости от типа данных
	 * @param i
	 * @throws SQLException
	 */
	protected Object getTypeData(PreparedStatement statement, int i) throws SQLException {
		// The getters read the statement's current result set, which must already be positioned on
		// a row.
		switch (statement.getMetaData().getColumnType(i)) {
		case Types.TINYINT: 	return statement.getResultSet().getByte(i);
		case Types.SMALLINT:	return statement.getResultSet().getShort(i);
		case Types.INTEGER: 	return statement.getResultSet().getInt(i);
		case Types.BIGINT: 		return statement.getResultSet().getLong(i);
		// FLOAT is read as double, REAL as float, and NUMERIC/DECIMAL as BigDecimal; SQL NULL in a
		// primitive column comes back as 0.
		case Types.FLOAT: 		return statement.getResultSet().getDouble(i);
		case Types.DOUBLE: 		return statement.getResultSet().getDouble(i);
		case Types.REAL:		return statement.getResultSet().getFloat(i);
		case Types.NUMERIC: 	return statement.getResultSet().getBigDecimal(i);
		case Types.DECIMAL: 	return statement.getResultSet().getBigDecimal(i);
		case Types.CHAR:
		case Types.VARCHAR: 	return statement.getResultSet().getString(i);
		case Types.DATE: 		return statement.getResultSet().getDate(i);
		case Types.TIME: 		return statement.getResultSet().getTime(i);
		case Types.TIMESTAMP: 	return statement.getResultSet().getTimestamp(i);
		case Types.BLOB:
		case Types.CLOB:
		case Types.OTHER: 		// Может поле снабжено автоинкрементом!
		default: break;
		}
		return null;
	}

	/**
	 * Установить данные сущности в соответствии с именем поля
	 * @param fieldName имя поля в БД и имя поля в сущности
	 * @param data сущность-данные, для хранения взятых данных
	 * @param val значение, полученное из БД
	 * @return если {@code null} поле не устанавливается, иначе оно устанавливается
	 */
	protected Object setData(String fieldName, Object data, Object val) {
		// The default returns null, which resets the accumulated object on the next column.
		return null;
	}

	/**
	 * Поставить текущие (извлеченные данные в структуру, очередь и т.п.)
	 * @param data данные текущей записи
	 */
	protected void putData(Object data) {
	}

	/**
	 * Создание нового ID для записи
	 * @return ID новый для записи
	 */
	protected long genNewId() {
        // The id is the current time in milliseconds, so two calls in the same millisecond give
        // the same id.
        long          result = new and.swing.Date().getTime();
        return result;
    }

    /**
	 * Взять данные из поля типа Blob, как массив байт
	 * @param fieldname имя поля в результирующем наборе
	 * @param rs  результирующий набор данных
	 * @return данные в виде массива
	 * @throws SQLException, DaoException
	 */
	protected byte[] getBlobData(String fieldname, ResultSet rs) throws SQLException, DaoException {
		byte[]	b 		= null;
		Blob	blob	= rs.getBlob(fieldname);
		if(blob != null) {
			try {
				InputStream inputStream 	= blob.getBinaryStream();
				int			l				= 0;
				int			pos				= 0;
				// available() only gives the initial size; the buffer grows whenever more bytes
				// arrive. With available 0 and a 20000-byte blob, reads of 8192, 8192 and 3616
				// grow it to 8192, 16384 and 20000.
				int			streamLength	= inputStream.available();
				byte[]		b1				= new byte[8*1024];
				b							= new byte[streamLength];
				while (true) {
					l						= inputStream.read(b1);
					if(l > 0) {
						if(pos+l > b.length) {
							byte[]			tmp	= b;
							b					= new byte[pos+l];
							// Growth is exactly to pos+l, so each extra chunk copies the whole
							// array again.
							System.arraycopy(tmp, 0, b, 0, tmp.length);
						}
						System.arraycopy(b1, 0, b, pos, l);
						pos					+= l;
					}
					// Reading stops at end of stream (-1) or on a zero-length read.
					if(l <= 0)
						break;
				}
			} catch (IOException e) {
				throw new DaoException(e);
			}
		}
		// Returns null for an SQL NULL blob and an empty array for an empty one.
		return b;
	}

	/**
	 * Взять данные из поля типа Blob, как строку в кодировке UTF-8
	 * @param fieldname имя поля в результирующем наборе
	 * @param rs  результирующий набор данных
	 * @return данные в виде строки
	 * @throws SQLException, DaoException
	 */
	protected String getBlobString(String fieldname, ResultSet rs) throws SQLException, DaoException {
		byte[]			b		= getBlobData(fieldname, rs);
		String			result	= null;
		// An SQL NULL blob yields null, not an empty string.
		if(b == null)
			return result;
		try {
			result 	= new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Хранить строку в Blob в кодировке UTF-8
	 * @param statement 	подготовленный запрос на сбор данных
	 * @param index 		номер столбца
	 * @param data 			данные
	 * @throws SQLException
	 */
	protected void storeBlobData(PreparedStatement statement, int index, String data) throws SQLException {
		try {
			// A null string throws NullPointerException here; encoding and SQL errors are printed
			// and swallowed, so the caller sees no failure.
			storeBlobData(statement, index, data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Хранение binary файла данных в Blob
	 * @param statement 	подготовленный запрос
	 * @param index 		номер столбца
	 * @param data 			данные
	 */
	protected void storeBlobData(PreparedStatement statement, int index, byte[] data) throws SQLException {
		try {
			InputStream	in = new ByteArrayInputStream(data);
			// The length comes from available(), which for a byte array stream is the full array
			// length.
			statement.setBinaryStream(index, in, in.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
