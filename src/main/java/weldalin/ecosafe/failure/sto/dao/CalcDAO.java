/*
 * Stores calculation records in one table keyed by kind, NU code and ID, each row holding a title
 * and the calculation serialised as UTF-8 XML in a binary column. Subclasses supply the kind, the
 * empty calculation to fill and the SAX handler that fills it. Reading runs find, createCalc,
 * loadCalc, then the handler; writing runs toXML, then insert. update replaces a row by delete
 * plus insert in one transaction, then copies pollCode onto the matching toxic-failure record.
 */
package weldalin.ecosafe.failure.sto.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Описание методов предоставления доступа к данным
 * расчета метеорологического протокола для файла
 * сценариев
 */
public abstract class CalcDAO extends AbstractDao implements CalcController {
	private final String TABLE_NAME = "FAILURE_CALC";

	/**
	 * find and removeCalc bind kind, nuCode and id as parameters 1 to 3, the same order as these
	 * key columns.
	 */
	private final String[][] PK_FIELDS = {
				{"KIND","SMALLINT"},
				{"NUCODE","VARCHAR(20)"},
				{"ID","NUMERIC(15)"}
			};
	/**
	 * insert binds the title as parameter 1 and the XML bytes as parameter 2, then the three key
	 * values as 3 to 5.
	 */
	private final String[][] FIELDS = {
				{"TITLE","VARCHAR(200)"},
				{"CALC","BLOB"}
			};

	/**
	 * Null until getToxicFailureController first looks it up; reused afterwards.
	 */
	private ToxicFailureController toxicController;

	protected String[][] getFieldsList() {
		return FIELDS;
	}
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/**
	 * @return Возвращает имя таблицы модели.
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */
	protected String getTableName() {
		return TABLE_NAME;
	}
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.failure.CalcController#find(java.lang.String, long)
	 */
	public CalcHead find(final String nuCode, final long id) throws DaoException {
		// Returns null when no row matches, and also when the matching row has a null CALC,
		// because loadCalc returns null then.
		try {
			PreparedStatement selectStatement = prepareStatement(getSelectSql());
			try {
				selectStatement.setInt(1, getKind());
				selectStatement.setString(2, nuCode);
				selectStatement.setLong(3, id);
				ResultSet rs = executeQuery(selectStatement);
				if (rs.next()) {
					Blob blob = rs.getBlob("CALC");
					// The empty calculation from createCalc already carries the stored ID and
					// title; loadCalc fills the rest from the XML.
					return loadCalc(blob, createCalc(id, rs.getString("TITLE")));
				}
				return null;
			} finally {
				selectStatement.close();
			}
		} catch (IOException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Value of the KIND column, which separates the calculation types sharing this table.
	 */
	protected abstract int getKind();
	protected abstract CalcHead createCalc(long id, String title) throws SQLException;
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.failure.CalcController#getList(java.lang.String)
	 */
	public List<CalcHead> getList(final String nuCode) throws DaoException {
		// Returns headers only, as plain CalcHead objects with ID and title, without reading the
		// blob; the list is empty when nothing matches.
		List<CalcHead> list = new ArrayList<CalcHead> ();
		try {
			PreparedStatement selectStatement = prepareStatement(
					getSelectAllSql()+" where KIND=? and NUCODE=? order by ID");
			try {
				selectStatement.setInt(1, getKind());
				selectStatement.setString(2, nuCode);
				ResultSet rs = executeQuery(selectStatement);
				while (rs.next()) {
					CalcHead protocol = new CalcHead(rs.getLong("ID"), rs.getString("TITLE"));
					list.add(protocol);
				}
				return list;
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Reads the whole blob into memory, decodes it as UTF-8 and parses it with the subclass
	 * handler; returns the handler's calculation, or null for a null blob.
	 */
	protected CalcHead loadCalc (Blob blob, CalcHead calc) throws 
				SQLException, IOException, 
				UnsupportedEncodingException, DaoException {
		if (blob != null) {
			InputStream stream = blob.getBinaryStream();
			try {
				int l = 0, pos = 0;
				// available() only sizes the first buffer; the array grows whenever more bytes
				// arrive, e.g. with available 0 a first read of 8192 bytes grows it to 8192.
				final int streamLength = stream.available();
				final byte[] b = new byte[8192];
				byte[] tmp, data = new byte[streamLength];
				do {
					l = stream.read(b);
					if (l > 0) {
						// Grows data to exactly pos + l bytes, keeping the bytes already read at
						// its start.
						if (pos + l > data.length) {
							tmp = data;
							data = new byte[pos + l];
							System.arraycopy(tmp, 0, data, 0, tmp.length);
							tmp = null;
						}
						System.arraycopy(b, 0, data, pos, l);
						pos += l;
					}
				} while (l > 0);
				
				final String xmlCalc = new String(data, "UTF-8");
				data = null;
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					// external entities are not needed for stored calculations
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					//parse the xml and register the handler for call backs
					final SAXParser saxParser = factory.newSAXParser();
					// Passing calc lets the parsed attributes land in the object built by
					// createCalc instead of a new one.
					final CalcHandler handler = createHandler(calc);
					final StringReader reader = new StringReader(xmlCalc);
					saxParser.parse(new InputSource(reader), handler);
					return handler.getCalc();
				} catch (ParserConfigurationException e) {
					throw new DaoException(e);
				} catch (SAXException e) {
					throw new DaoException(e);
				}
			} finally {
				// Runs whether parsing succeeds or throws.
				stream.close();
			}
		}
		return null;
	}
	protected abstract CalcHandler createHandler(CalcHead calc);
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.failure.CalcController#update(weldalin.ecosafe.failure.CalcHead, java.lang.String)
	 */
	public void update(CalcHead calc, String nuCode) throws DaoException {
		// Delete and insert commit together; on any failure rollback keeps the old row, since
		// insert itself never commits.
		try {
			removeCalc(nuCode, calc.getId());
			insert (calc, nuCode);
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
		// Runs only after the commit above; a lookup failure is printed and leaves the saved
		// calculation in place.
		try {
			ToxicFailure tf = getToxicFailureController().find(calc.getId());
			if (tf != null && tf.getPollCode() != calc.getPollCode()) {
				tf.setPollCode(calc.getPollCode());
				getToxicFailureController().update(tf);
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.failure.CalcController#updateHead(weldalin.ecosafe.failure.CalcHead, java.lang.String)
	 */
	public void updateHead(CalcHead calc, String nuCode) throws DaoException {
		try {
			PreparedStatement updateStatement = prepareStatement(
				"update "+getTableName()+" set TITLE=? where KIND=? and NUCODE=? and ID=?");
			try {
				// Cut to 200 characters to fit the TITLE column width.
				updateStatement.setString(1, truncate(calc.getTitle(), 200));
				updateStatement.setInt(2, getKind());
				updateStatement.setString(3, nuCode);
				updateStatement.setLong(4, calc.getId());
				executeUpdate(updateStatement);
				commit();
			} finally {
				updateStatement.close();
			}
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.failure.CalcController#remove(weldalin.ecosafe.failure.CalcHead, java.lang.String)
	 */
	public void remove(CalcHead calc, String nuCode) throws DaoException {
		try {
			removeCalc(nuCode, calc.getId());
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}
	/**
	 * Добавление новой записи.
	 * @param calc расчет.
	 * @param nuCode код ННУ.
	 */
	public void insert(final CalcHead calc, final String nuCode) throws DaoException {
		// Does not commit; update and createNewCalc commit or roll back around it.
		try {
			PreparedStatement statement = prepareStatement(getInsSql());
			try {
				statement.setString(1, truncate(calc.getTitle(), 200));
				final String xml = calc.toXML();
				final ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				// The length given is the byte count of the UTF-8 encoding, which can exceed the
				// character count of the XML.
				statement.setBinaryStream(2, in, in.available()); 
				statement.setInt(3, getKind());
				statement.setString(4, nuCode);
				statement.setLong(5, calc.getId());
				execute(statement);
			} finally {
				statement.close();
			}
		} catch (IOException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Удаление расчета по ключу.
	 * @param nuCode код ННУ.
	 */
	public void removeCalc(final String nuCode, final long id) throws DaoException {
		// No commit here, so callers decide when the deletion becomes permanent.
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, getKind());
				deleteStatement.setString(2, nuCode);
				deleteStatement.setLong(3, id);
				execute(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Производит удалиние расчетов по фильтру ННУ.
	 */
	public void remove(String nuCode) throws DaoException {
		// Filters only by NUCODE, so calculations of every kind for that code are deleted; it does
		// not commit.
		try {
			PreparedStatement deleteStatement = prepareStatement(
					"delete from "+getTableName()+" where NUCODE=?");
			try {
				deleteStatement.setString(1, nuCode);
				execute(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.failure.CalcController#createNewCalc(java.lang.String)
	 */
	public CalcHead createNewCalc(String nuCode) throws DaoException {
		try {
			// max(ID) is taken over all kinds for this NU code; with no rows it yields SQL NULL,
			// getLong gives 0 and the ID becomes 1, while IDs 3 and 7 give 8.
			long id = 1L;
			PreparedStatement statement = prepareStatement(
					"select max(ID) from "+getTableName()+" where NUCODE=?");
			try {
				statement.setString(1, nuCode);
				ResultSet rs = executeQuery(statement);
				if (rs.next())
					id = rs.getLong(1) + 1;
				// The new record is inserted and committed at once, so it exists before the caller
				// edits it.
				CalcHead calc = createCalc(id, "Новый расчет");
				insert (calc, nuCode);
				commit();
				return calc;
			} finally {
				statement.close();
			}
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	
	/**
	 * Looked up through the service locator on first call and cached in toxicController.
	 */
	private ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
		if (toxicController == null) {
			toxicController = (ToxicFailureController)ServiceLocatorFactory.getLocator()
				.getService(ToxicFailureController.class.getName());
		}
		return toxicController;
	}
}
