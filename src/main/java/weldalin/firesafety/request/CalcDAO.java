/*
 * Abstract JDBC storage for calculations in FIRE_CALC. Each row is keyed by kind, NUCODE and id,
 * and holds a title plus the calculation as UTF-8 XML in a BLOB. Subclasses supply the kind, an
 * empty calculation object and the SAX handler that fills it. insert and removeCalc do not commit;
 * update, updateHead, remove(CalcHead, String) and createNewCalc commit, or roll back on failure.
 * After a successful update, the pollution code is copied to the ToxicFailure that has the same
 * id.
 */
package weldalin.firesafety.request;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;
import weldalin.firesafety.FireMaterialController;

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

public abstract class CalcDAO extends AbstractDao implements CalcController {

	/**
	 * Created lazily by getMaterialController.
	 */
	private FireMaterialController materialController;
	
	private final String TABLE_NAME = "FIRE_CALC";

    /**
     * find and removeCalc bind kind, NUCODE and id as parameters 1 to 3, in this order.
     */
    private final String[][] PK_FIELDS = {
    		{"KIND", "SMALLINT"},
    		{"NUCODE", "VARCHAR(20)"},
    		{"ID", "NUMERIC(15)"}
    };

    /**
     * insert binds the title as parameter 1 and the XML stream as parameter 2, followed by the
     * three key values.
     */
    private final String[][] FIELDS = {
    		{"TITLE", "VARCHAR(200)"},
    		{"CALC", "BLOB"}
    };
    
    private ToxicFailureController toxicController;
    
    public CalcDAO() {
		super();
	}
    
	
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	
	protected String getTableName() {
		return TABLE_NAME;
	}

	
	/**
	 * Returns null when no row matches. Otherwise it builds an empty calculation with createCalc
	 * and fills it from the BLOB, so a null BLOB also yields null. IO and SQL failures are wrapped
	 * in DaoException.
	 */
	public CalcHead find(String nuCode, long id)
			throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setInt(1, getKind());
				statement.setString(2, nuCode);
				statement.setLong(3, id);
				
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) {
					return null;
				}
				
				Blob blob = rs.getBlob("CALC");
				
				return loadCalc(blob, createCalc(id, rs.getString("TITLE")));
				
			} finally {
				statement.close();
			}
		} catch (IOException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	protected abstract int getKind();


	protected abstract CalcHead createCalc(long id, String title) throws SQLException;


	/**
	 * Builds plain CalcHead objects from id and title only; the BLOB is never parsed. The list is
	 * ordered by id and is empty when nothing matches.
	 */
	public List<CalcHead> getList(String nuCode)
			throws DaoException {
		List<CalcHead> list = new ArrayList<CalcHead>();
		try {
			PreparedStatement statement = prepareStatement(
					getSelectAllSql() + " where KIND=? and NUCODE=? order by ID");
			try {
				statement.setInt(1, getKind());
				statement.setString(2, nuCode);
				ResultSet rs = executeQuery(statement);
				while(rs.next()) {
					CalcHead protocol = new CalcHead(rs.getLong("ID"), rs.getString("TITLE"));
					list.add(protocol);
				}
				
				return list;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * Reads the whole stream into memory in 8 KB chunks. available() only sizes the first buffer
	 * and may be too small, even zero, so the buffer grows to pos + l whenever a chunk does not
	 * fit. Reading stops when read returns -1 or 0. The bytes are then parsed with the subclass's
	 * handler. A null blob returns null.
	 */
	protected CalcHead loadCalc(Blob blob, CalcHead calc) throws SQLException,
			IOException, UnsupportedEncodingException, DaoException {
		if (blob != null) {
			InputStream stream = blob.getBinaryStream();
			try {
				int l = 0;
				int pos = 0;
				int streamLength = stream.available();
				byte[] b1 = new byte[8*1024];
				byte[] b = new byte[streamLength];
				do {
					l = stream.read(b1);
					if (l > 0) {
						// For example, with available() at 0, a first read of 8192 bytes grows b
						// to 8192. A next read of 100 bytes grows it to 8292 and copies the old
						// contents first.
						if (pos + l > b.length) {
							byte[] tmp = b;
							b = new byte[pos + l];
							System.arraycopy(tmp, 0, b, 0, tmp.length);
						}
						System.arraycopy(b1, 0, b, pos, l);
						pos += l;
					}
				} while (l > 0);
				
				// Decodes with UTF-8, the same encoding insert uses to write the XML.
				String xml = new String(b, "UTF-8");
				SAXParserFactory factory = SAXParserFactory.newInstance();
	    		try {
				    // no external entities are resolved
				    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    SAXParser saxParser = factory.newSAXParser();
				    // The handler receives calc, and its getCalc result is what the method
				    // returns.
				    CalcHandler handler = createHandler(calc);
				    StringReader reader = new StringReader(xml);
				    saxParser.parse(new InputSource(reader), handler);
				    return handler.getCalc();
				    
	    		} catch (ParserConfigurationException e) {
	    			throw new DaoException(e);
	    		} catch (SAXException e) {
	    			throw new DaoException(e);
	    		}
			} finally {
				stream.close();
			}
		}
		return null;
	}


	protected abstract CalcHandler createHandler(CalcHead calc);
	

	/**
	 * Replaces the row with a delete followed by an insert inside one transaction, then commits.
	 * After the commit, a ToxicFailure with the same id is updated only if its code differs from
	 * the new one and the new code is positive. A locator failure there is only printed and does
	 * not fail the update. A DaoException from the toxic controller still propagates, even though
	 * the calculation is already committed.
	 */
	public void update(CalcHead calc, String nuCode)
			throws DaoException {
		try {
			removeCalc(nuCode, calc.getId());
			insert(calc, nuCode);

			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
		try {
			ToxicFailure tf = getToxicFailureController().find(calc.getId());
			if (tf != null 
					&& tf.getPollCode() != calc.getPollCode()
					&& calc.getPollCode()>0) {
				tf.setPollCode(calc.getPollCode());
				tf.setZv_sign(calc.getCodeSource());
				getToxicFailureController().update(tf);
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Changes only the title, truncated to 200 characters to fit VARCHAR(200); the BLOB is left
	 * alone. Matching no row is not reported.
	 */
	public void updateHead(CalcHead calc, String nuCode)
			throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(
				"update " + getTableName() 
				+ " set TITLE=?"
				+ " where KIND=? and NUCODE=? and ID=?");
			try {
				statement.setString(1, truncate(calc.getTitle(), 200));
				statement.setInt(2, getKind());
				statement.setString(3, nuCode);
				statement.setLong(4, calc.getId());
				executeUpdate(statement);
				
				commit();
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


	public void remove(CalcHead calc, String nuCode)
			throws DaoException {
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
	 * Does not commit; callers commit or roll back. The stream length comes from available(),
	 * which for a ByteArrayInputStream is the full byte count of the UTF-8 XML.
	 */
	public void insert(CalcHead calc, String nuCode)
			throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsSql());
			try {
				statement.setString(1, truncate(calc.getTitle(), 200));
				String xml = calc.toXML();
				InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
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
	 * Does not commit. Deleting a row that does not exist is silent.
	 */
	public void removeCalc(String nuCode, long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getDeleteSql());
			try {
				statement.setInt(1, getKind());
				statement.setString(2, nuCode);
				statement.setLong(3, id);
				
				execute(statement);
				
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	
	/**
	 * Has no KIND filter, so it deletes the rows of every calculation kind for this NUCODE. It
	 * does not commit.
	 */
	public void remove(String nuCode)
		throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(
				"delete from " + getTableName() + " where NUCODE=?");
			try {
				statement.setString(1, nuCode);
				
				execute(statement);
				
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	
	/**
	 * The new id is max(ID) + 1 across all kinds for the NUCODE. With no rows, max returns NULL,
	 * getLong reads it as 0, and the id becomes 1; a max of 7 gives 8. The new row is inserted and
	 * committed.
	 */
	public CalcHead createNewCalc(String nuCode)
			throws DaoException {
		try {
			long id = 1;
			PreparedStatement statement = prepareStatement(
					"select max(ID) from " + getTableName() 
					+ " where NUCODE=?");
			try {
				statement.setString(1, nuCode);
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					id = rs.getLong(1) + 1;
				}
				CalcHead calc = createCalc(id, "Новый расчет");
				insert(calc, nuCode);
				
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
	 * Each DAO instance creates and keeps its own FireMaterialDAO.
	 */
	public FireMaterialController getMaterialController() {
		if (materialController == null) {
			materialController = new FireMaterialDAO();
		}
		return materialController;
	}


	/**
	 * The service is cached after the first successful lookup. A lookup failure is not cached, so
	 * the next call tries again.
	 */
	private ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
		if (toxicController == null) {
			toxicController = (ToxicFailureController) ServiceLocatorFactory.
				getLocator().getService(ToxicFailureController.class.getName());
		}
		return toxicController;
	}

}
