/*
 * Stores import and export protocols in the PROTOCOLS table and reads them back, keyed by an
 * operation code (EXPORT or IMPORT) and a time-based ID. The table layout is handed to AbstractDao
 * through getTableName, getPkFieldsList and getFieldsList, and the inherited select-all and insert
 * SQL is built from it. saveProtocol writes the summary counters and the protocol's XML,
 * compressed with Compress, in one insert and then commits. getList returns only the summaries,
 * and getProtocol fetches and inflates the XML of one record. SQL and DAO failures are rethrown as
 * WeldalinException.
 */
package weldalin.gias.request;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ExportProtocol;
import weldalin.common.exchange.ImportProtocol;
import weldalin.common.exchange.Protocol;
import weldalin.common.exchange.ProtocolController;
import weldalin.common.exchange.ProtocolInfo;

import and.dbcomp.dao.DaoException;
import and.util.Compress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Реализация DAO протоколов импорта и экспорта
 */

public class ProtocolDAO extends AbstractDao implements ProtocolController {
	
	/**
	 * Value of the OPER key column for export protocols; IMPORT below is the value for import
	 * ones, and both getList and getProtocol filter on it.
	 */
	static final int EXPORT = 0;
	
	static final int IMPORT = 1;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	private final String TABLE_NAME = "PROTOCOLS";
	
	/**
	 * Composite key of operation code and ID, so a record is addressed by both values, as
	 * getProtocol does.
	 */
	private final String[][] PK_FIELDS = new String[][] {
		{ "OPER", "SMALLINT" },// вид протокола: импорт \ экспорт
		{ "ID", "NUMERIC(15)" } // ID записи
	};
	
	/**
	 * Column names with SQL types; the sizes here are the limits saveProtocol cuts its strings to,
	 * e.g. FILENAME at 250 characters.
	 */
	private final String[][] FIELDS = new String[][] {
		{ "KIND", "VARCHAR(50)" },// вид протокола
		{ "DATEP", "NUMERIC(15)" },// дата протокола
		{ "OWNER", "VARCHAR(100)" },// владелец
		{ "USR", "VARCHAR(50)" },// пользователь
		{ "FILENAME", "VARCHAR(250)" },// имя файла
		{ "TITLE", "VARCHAR(100)" },// наименование протокола
		{ "COUNTALL", "INTEGER" },// количество всего
		{ "COUNTACCEPT", "INTEGER" },// количество принято
		{ "COUNTCANCEL", "INTEGER" },// количество отвергнуто
		{ "COUNTERR", "INTEGER" },// количество с ошибками
		{ "PROTOCOL", "BLOB" } // протокол в XML
	};
	
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * @return полный список полей таблицы
	 */
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	
	/**
	 * @return первичные ключи таблицы
	 */
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	
	/**
	 * @return имя таблицы
	 */
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * возвращает список протоколов экспорта
	 */
	@SuppressWarnings("unchecked")
	public List<ProtocolInfo> getExportList() throws WeldalinException {
		return getList(EXPORT);
	}

	/**
	 * возвращает список протоколов импорта
	 */
	@SuppressWarnings("unchecked")
	public List<ProtocolInfo> getImportList() throws WeldalinException {
		return getList(IMPORT);
	}

	/**
	 * возвращает список протоколов
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<ProtocolInfo> getList(int operation) throws WeldalinException {
		List<ProtocolInfo> list = new ArrayList<ProtocolInfo>();
		// Rows come back oldest first, since DATEP holds the protocol date as epoch milliseconds;
		// the PROTOCOL blob is not read into the summaries.
		String sql = getSelectAllSql() + " where OPER=? order by DATEP";
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setInt(1, operation);				
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					ProtocolInfo p = new ProtocolInfo(rs.getLong("ID"));
					p.setKind(rs.getString("KIND"));
					p.setDate(new Date(rs.getLong("DATEP")));
					p.setOwner(rs.getString("OWNER"));
					p.setUser(rs.getString("USR"));
					p.setFileName(rs.getString("FILENAME"));
					p.setTitle(rs.getString("TITLE"));
					p.setCountAll(rs.getInt("COUNTALL"));
					p.setCountAccept(rs.getInt("COUNTACCEPT"));
					p.setCountCancel(rs.getInt("COUNTCANCEL"));
					p.setCountError(rs.getInt("COUNTERR"));
					list.add(p);
				}
				return list;
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new WeldalinException(e);
		} catch(DaoException e) {
			throw new WeldalinException(e);
		}
	}
		
	/**
	 * сохранить протокол экспорта
	 */	
	public void saveExportProtocol(Protocol<?> protocol) throws WeldalinException {
		saveProtocol(EXPORT, protocol);
	}

	/**
	 * сохранить протокол импорта
	 */
	public void saveImportProtocol(Protocol<?> protocol) throws WeldalinException {
		saveProtocol(IMPORT, protocol);
	}
	
	/**
	 * сохраняет протокол
	 */
	public void saveProtocol(int operation, Protocol<?> protocol) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				int index = 1;
				// Parameters are bound in the column order of PK_FIELDS followed by FIELDS, with
				// index advancing by one per column.
				statement.setInt(index++, operation);
				// The ID is generated on each call, so every save inserts a new row rather than
				// updating an existing one.
				statement.setLong(index++, genId());
				statement.setString(index++, truncate(protocol.getKind(), 50));
				statement.setLong(index++, protocol.getDate().getTime());
				statement.setString(index++, truncate(protocol.getOwner(), 100));
				statement.setString(index++, truncate(protocol.getUser(), 50));			

				// Unlike the other strings, an overlong file name keeps its last 250 characters,
				// so the name at the end of a path survives; e.g. a 260-character path loses its
				// first 10.
				String fileName = protocol.getFileName();
				if (fileName != null && fileName.length() > 250)
					fileName = fileName.substring(fileName.length() - 250, fileName.length());
				
				statement.setString(index++, fileName);
				statement.setString(index++, truncate(protocol.getTitle(), 100));
				statement.setInt(index++, protocol.getCountAll());
				statement.setInt(index++, protocol.getCountAccept());
				statement.setInt(index++, protocol.getCountCancel());
				statement.setInt(index++, protocol.getCountError());	
				
				StringWriter writer = new StringWriter();
				// The XML declaration is written before the body, so every stored text starts with
				// it; getBytes below encodes with the platform default charset.
				writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> ");
				protocol.toXML(writer);
				byte[] compressed = Compress.compress(writer.getBuffer().toString().getBytes());
				InputStream input = new ByteArrayInputStream(compressed);
				// available() on a ByteArrayInputStream gives the whole remaining length, here the
				// compressed size, which is passed as the stream length.
				statement.setBinaryStream(index++, input, input.available());
				execute(statement);
			} finally {
				statement.close();
			}
			// Commit runs only after the insert executed and the statement closed; each caught
			// exception rolls back before being rethrown.
			commit();
		} catch (IOException e) {
			rollback();
			throw new WeldalinException(e);			
		} catch(SQLException e) {
			rollback();			
			throw new WeldalinException(e);
		} catch(DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}	
	}
	
	public ExportProtocol getExportProtocol(long id) throws WeldalinException {
		return null;
	}

	public ImportProtocol getImportProtocol(long id) throws WeldalinException {
		return null;
	}

	/**
	 * возвращает протокол в XML
	 */
	public String getProtocol(int operation, long id) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement("select PROTOCOL from " + getTableName() + " where OPER=? and ID=?");
			try {
				statement.setInt(1, operation);			
				statement.setLong(2, id);				
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					// A missing row, a null blob and an IOException while reading all yield an
					// empty string rather than an error.
					Blob blob = rs.getBlob("PROTOCOL");
					if(blob == null)
						return "";
					try {
						InputStream stream = blob.getBinaryStream();
						try {
							int read = 0;
							int pos = 0;
							byte[] chunk = new byte[1024];
							// The target array is sized from the blob length.
							byte[] bytes = new byte[(int) blob.length()];
							// Copies the stream in 1024-byte chunks into the blob-sized array,
							// stopping once read returns zero or -1.
							do {
								read = stream.read(chunk);				
								if (read > 0) {
									System.arraycopy(chunk, 0, bytes, pos, read);
									pos += read;
								}
							} while (read > 0);
							// zlib-заголовок: данные сжаты
							if (bytes.length > 2 && (byte)0x78 == bytes[0] && (byte)0x9c == bytes[1])
								bytes = Compress.decompress(bytes);
							// Data without the zlib header is returned as stored; decoding uses
							// the platform default charset, the same one saveProtocol encoded
							// with.
							return new String(bytes);
						} finally {
							stream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						return "";
					}
				}
				else
					return "";
			} finally {
				statement.close();
			}
		} catch (DataFormatException e) {
			// A blob that starts with the zlib header but fails to inflate surfaces here as
			// WeldalinException.
			throw new WeldalinException(e);			
		} catch (DaoException e) {
			throw new WeldalinException(e);			
		} catch (SQLException e) {
			throw new WeldalinException(e);			
		}			
	}
	
	//------------------------------------------------------------------------------------------------------------
	
	private static int delta = 0;
	
	/**
	 * генерирует ID для записи
	 */
	public synchronized long genId() {
		// IDs are the current milliseconds times 100 plus a static counter cycling 0 to 99, giving
		// up to 100 distinct IDs per millisecond; e.g. at 1000 ms they run 100000, 100001 and so
		// on, and after 99 the counter returns to 0.
		if (delta == 100)
			delta = 0;
		return (System.currentTimeMillis() * 100) + delta++;	
	}	

}
