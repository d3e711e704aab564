package weldalin.ecosafe.air.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Класс, содержащий в себе операции для доступа к базе данных при работе с
 * текстом отчета
 * 
 */
public class TextDAO
		extends AbstractDao
{

	/**
	 * Row key is the four PK_FIELDS columns; getText and setText bind them in that order after the
	 * value.
	 */
	private final String TABLE_NAME = "TEXT";

	private final String PK_FIELDS[][] = {
			{ "YEAR_", "smallint" }, { "KODP", "varchar(20)" },
			{ "ID", "numeric(15)" }, { "REG", "varchar(18)" } };

	private final String FIELDS[][] = {
			{ "TEXT", "BLOB" }
	};

	/**
	 * Возвращает список реквизитов отчета, включаемых в insert, update
	 * 
	 * @return
	 */
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * Возвращает список первичных ключей таблицы в БД
	 * 
	 * @return
	 */
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/**
	 * Возвращает имя таблицы в БД
	 * 
	 * @return
	 */
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Возвращает текст
	 * 
	 * @param year - год
	 * @param kodp - код организации
	 * @param id - идентификатор вида отчета
	 * @return - строка
	 * @throws DaoException
	 */
	public String getText(int year, String kodp, long id, String reg) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(getSelectSql());
			try {
				stmt.setInt(1, year);
				stmt.setString(2, kodp);
				stmt.setLong(3, id);
				stmt.setString(4, reg);
				ResultSet rs = executeQuery(stmt);
				if ( rs.next() ) {
					Blob b;
					java.io.InputStream is;
					if ( (b = rs.getBlob("TEXT")) == null )
						;
					else {
						try {
							is = b.getBinaryStream();
							try {
								byte[] buf = new byte[1024];
								int pos = 0, readed;
								// The buffer is sized once from the blob length; reading assumes the
								// stream delivers no more than that, or arraycopy overflows val.
								byte[] val = new byte[(int) b.length()];
								do {
									if ( (readed = is.read(buf)) > 0 ) {
										System.arraycopy(buf, 0, val, pos, readed);
										pos += readed;
									}
								}
								while ( readed > 0 );
								// Bytes are decoded as Cp1251, the same charset doUpdate encodes
								// with, so the text round-trips.
								return new String(val, "Cp1251");
							}
							finally {
								is.close();
							}
						}
						catch ( java.io.IOException e ) {
							// An IOException is only printed, and the method then returns "" as if
							// no text existed.
							e.printStackTrace();
						}
					}
				}
			}
			finally {
				stmt.close();
			}
		}
		catch ( SQLException e ) {
			throw new DaoException(e);
		}
		// Reached for a missing row, a NULL blob or a read failure; callers never get null.
		return "";
	}

	public void setText(int year, String kodp, long id, String reg, String value) throws DaoException {
		// A null value leaves the stored text untouched; an empty string instead writes NULL.
		if ( value == null ) {
			return;
		}
		try {
			// Пробуем обновить сначала, если запись не существует - делаем вставку
			PreparedStatement stmt = prepareStatement(getUpdateSql());
			try {
				// Update is tried first; only when no row matched is the statement closed and
				// replaced by an insert, so the finally closes whichever is current.
				if ( !doUpdate(year, kodp, id, reg, value, stmt) ) {
					stmt.close();
					stmt = prepareStatement(getInsSql());
					doUpdate(year, kodp, id, reg, value, stmt);
				}
			}
			finally {
				stmt.close();
			}
			// Commit happens only after the update or insert succeeds; every failure path rolls
			// back before rethrowing.
			commit();
		}
		catch ( DaoException e ) {
			rollback();
			throw e;
		}
		catch ( java.io.IOException e ) {
			rollback();
			throw new DaoException(e);
		}
		catch ( SQLException e ) {
			rollback();
			throw new DaoException(e);
		}
	}

	private boolean doUpdate(int year, String kodp, long id, String reg, String value, PreparedStatement stmt)
			throws SQLException, java.io.UnsupportedEncodingException, java.io.IOException {
		// Parameter 1 is the blob, 2 to 5 are the key, so the update and insert SQL must list TEXT
		// before the key columns.
		if ( value.length() == 0 ) {
			stmt.setNull(1, Types.BLOB);
		}
		else {
			java.io.InputStream is = new java.io.ByteArrayInputStream(value.getBytes("Cp1251"));
			stmt.setBinaryStream(1, is, is.available());
		}
		stmt.setInt(2, year);
		stmt.setString(3, kodp);
		stmt.setLong(4, id);
		stmt.setString(5, reg);
		// True when at least one row changed, which tells setText whether an insert is needed.
		if ( executeUpdate(stmt) >= 1 ) {
			return true;
		}
		return false;
	}
}
