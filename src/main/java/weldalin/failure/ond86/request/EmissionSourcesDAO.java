/*
 * Stores the emission sources of one failure inventory in table OND86_ES, one row per inventory ID
 * and source number NIZ, and keeps each source's pollutants in step through a lazily created
 * PollutantSSDAO. Reads build EmissionSourceDetails objects in NIZ order with their pollutants
 * attached. Inserts, updates and deletes touch the source row first and then its pollutant rows.
 * Four prepared statements are created on first use and cached until connectionClose closes and
 * clears them. A list of distinct source names is cached on first request and extended by later
 * inserts and updates.
 */
package weldalin.failure.ond86.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmissionSourcesDAO extends AbstractDao {

	static final String TABLE_NAME = "OND86_ES";

	/**
	 * Composite key: a source is identified by the inventory ID together with its number NIZ
	 * within that inventory.
	 */
	private final String PK_FIELDS[][] = new String[][] { { "ID", "integer" }, { "NIZ", "integer" } };

	/**
	 * Column order matters here: setParams binds values in exactly this order, then ID and NIZ,
	 * and the same binding serves both the insert and the update statement.
	 */
	private final String FIELDS[][] = new String[][] { { "TIZ", "smallint" }, { "VID", "smallint" }, { "VR", "smallint" }, { "VS", "NUMERIC(5,1)" },
		{ "DI", "NUMERIC(7,3)" }, { "DL", "NUMERIC(6,2)" }, { "SH", "NUMERIC(6,2)" }, { "OB", "NUMERIC(10,5)" }, { "SK", "NUMERIC(9,5)" },
		{ "TE", "NUMERIC(6,1)" }, { "KN1", "INTEGER" }, { "KN2", "INTEGER" }, { "KK1", "INTEGER" }, { "KK2", "INTEGER" }, { "PL", "NUMERIC(8,1)" },
		{ "KF", "NUMERIC(5,2)" }, { "SSS", "INTEGER" }, { "NP", "SMALLINT" }, { "NKIZ", "VARCHAR(40)" } };

	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;

	/**
	 * Stays null until getSourceNames first runs; addNameToList only extends it after that.
	 */
	private List<String> namesList;
	private PollutantSSDAO pollutantSSController;

	public EmissionSourcesDAO() {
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

	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Ties each source row to its inventory row in OND86_INV with cascading update and delete; any
	 * failure is rolled back and printed, not thrown to the caller.
	 */
	protected void createForeignKey() {
		try {
			String sql;
			sql = "alter table " + getTableName() + " add foreign key(ID)"
					+ " references " + FailureInventoryDAO.TABLE_NAME + "(ID)"
					+ " on update cascade on delete cascade";
			Statement st = getConnection().createStatement();
			try {
				st.execute(sql);
				commit();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	public List<EmissionSource> getList(int id) throws DaoException {
		List<EmissionSource> result = new ArrayList<EmissionSource>();
		try {
			if (selectAllStatement == null) {
				// Prepared once with the ID filter and NIZ ordering; later calls only rebind the
				// ID.
				selectAllStatement = prepareStatement(getSelectAllSql() + " where ID=? order by NIZ");
			}
			selectAllStatement.setInt(1, id);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					result.add(initData(rs, id));
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	// прочитать значения из курсора
	private EmissionSource initData(ResultSet rs, int id) throws SQLException, DaoException {
		EmissionSourceDetails result = new EmissionSourceDetails(rs.getShort("NIZ"),
				rs.getString("NKIZ"));
		result.setAmount(rs.getFloat("OB"));
		result.setArea(rs.getInt("NP"));
		result.setAreaWidth(rs.getFloat("PL"));
		result.setX1(rs.getInt("KN1"));
		result.setX2(rs.getInt("KK1"));
		result.setY1(rs.getInt("KN2"));
		result.setY2(rs.getInt("KK2"));
		result.setDiameter(rs.getFloat("DI"));
		result.setHeight(rs.getFloat("VS"));
		result.setHours(rs.getInt("VR"));
		// TIZ holds the enum ordinal written by setParams, so reordering EmissionSource.Kind
		// changes the meaning of stored rows, and a value outside the enum range throws
		// ArrayIndexOutOfBoundsException.
		result.setKind(EmissionSource.Kind.values()[rs.getInt("TIZ")]);
		result.setLength(rs.getFloat("DL"));
		result.setRate(rs.getFloat("SK"));
		result.setReliefFactor(rs.getFloat("KF"));
		result.setSanZone(rs.getInt("SSS"));
		result.setTemperature(rs.getFloat("TE"));
		// Only the stored values 2 and 3 mean a volley; see setParams for how VID is encoded.
		result.setVolley(rs.getInt("VID") > 1);
		result.setWidth(rs.getFloat("SH"));

		// Each source costs one extra query to load its pollutants.
		result.setPollutants(getPollutantSSList(id, result.getNumber()));

		// Clears the dirty state the setters may have raised, so a freshly loaded source is not
		// written back unless it is changed later.
		result.resetDirty();
		return result;
	}

	void delete(int id, int number) throws DaoException {
		try {
			if (deleteStatement == null) {
				deleteStatement = prepareStatement(getDeleteSql());
			}
			deleteStatement.setInt(1, id);
			deleteStatement.setInt(2, number);
			// The source row is removed first, then its pollutant rows for the same ID and number.
			executeUpdate(deleteStatement);
			getPollutantSSController().delete(id, number);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Removes every source of one inventory: pollutant rows are deleted source by source, using
	 * the NIZ values found, and only then are the source rows deleted in one statement.
	 */
	void delete(int id) throws DaoException {
		try {
			PreparedStatement s;
			s = prepareStatement("select NIZ from " + getTableName()
					+ " where ID=?");
			try {
				s.setInt(1, id);
				ResultSet rs = executeQuery(s);
				while (rs.next()) {
					int sourceNumber = rs.getInt(1);
					getPollutantSSController().delete(id, sourceNumber);
				}
			} finally {
				s.close();
			}
			s = prepareStatement("delete from " + getTableName() + " where ID=?");
			try {
				s.setInt(1, id);
				executeUpdate(s);
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void doInsert(int id, EmissionSource source) throws SQLException, DaoException {
		if (insertStatement == null) {
			insertStatement = prepareStatement(getInsSql());
		}
		setParams(insertStatement, id, source);
		execute(insertStatement);
	}

	private void setParams(PreparedStatement s, int id, EmissionSource source)
			throws SQLException {
		int ind = 1;
		s.setInt(ind++, source.getKind().ordinal());
		// VID packs organization and volley together: organized ordinary 0, non-organized ordinary
		// 1, organized volley 2, non-organized volley 3; initData reads anything above 1 as a
		// volley.
		s.setInt(ind++, source.getKind().isNotOrganized()
				? (source.isVolley() ? 3 : 1)
				: (source.isVolley() ? 2 : 0));
		s.setInt(ind++, source.getHours());
		s.setDouble(ind++, source.getHeight());
		s.setDouble(ind++, source.getDiameter());
		s.setDouble(ind++, source.getLength());
		s.setDouble(ind++, source.getWidth());
		s.setDouble(ind++, source.getAmount());
		s.setDouble(ind++, source.getRate());
		s.setDouble(ind++, source.getTemperature());
		s.setInt(ind++, source.getX1());
		s.setInt(ind++, source.getY1());
		s.setInt(ind++, source.getX2());
		s.setInt(ind++, source.getY2());
		s.setDouble(ind++, source.getAreaWidth());
		s.setDouble(ind++, source.getReliefFactor());
		s.setInt(ind++, source.getSanZone());
		s.setInt(ind++, source.getArea());
		// Cut to 40 characters to fit the NKIZ VARCHAR(40) column.
		s.setString(ind++, truncate(source.getName(), 40));

		// Key values come last, after all 19 data columns, so one binding routine fits both the
		// insert and the keyed update.
		s.setInt(ind++, id); // ID
		s.setInt(ind++, source.getNumber()); // NIZ
	}

	void insert(int id, EmissionSource source) throws DaoException {
		try {
			doInsert(id, source);
			// A null or empty pollutant list inserts nothing.
			if (source.getPollutants() != null
					&& source.getPollutants().size() > 0) {
				getPollutantSSController().insert(id, source.getNumber(),
						source.getPollutants());
			}
			addNameToList(source.getName());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void update(int id, EmissionSource source) throws DaoException {
		try {
			if (updateStatement == null) {
				updateStatement = prepareStatement(getUpdateSql());
			}
			setParams(updateStatement, id, source);
			// No row matched this ID and NIZ, so the source is inserted instead; update therefore
			// acts as an upsert.
			if (executeUpdate(updateStatement) == 0) {
				doInsert(id, source);
			}
			// A non-null list replaces the stored pollutants wholesale: all rows for this source
			// are deleted and the list is reinserted, so an empty list clears them, while null
			// leaves them untouched.
			if (source.getPollutants() != null) {
				getPollutantSSController().delete(id, source.getNumber());
				getPollutantSSController().insert(id, source.getNumber(),
						source.getPollutants());
			}
			addNameToList(source.getName());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private void addNameToList(String name) {
		if (namesList != null) {
			// Duplicates are skipped by exact match; new names are appended at the end, not placed
			// in sorted position.
			if (name != null && namesList.indexOf(name) < 0) {
				namesList.add(name);
			}
		}
	}

	public List<String> getSourceNames() {
		// The cached list is returned as it stands, including names added since it was loaded.
		if (namesList != null)
			return namesList;
		namesList = new ArrayList<String>();
		try {
			PreparedStatement ps = prepareStatement("select distinct NKIZ"
					+ " from " + getTableName() + " order by 1");
			ResultSet rs = executeQuery(ps);
			try {
				while (rs.next()) {
					String name = rs.getString(1);
					// Null and blank names are skipped and the rest are trimmed; on an error the
					// exception is only printed and the list stays cached with whatever was read.
					if (name != null && name.trim().length() > 0) {
						namesList.add(name.trim());
					}
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		// Sorts again in Java String order, which can differ from the database ordering of the
		// query.
		Collections.sort(namesList);
		return namesList;
	}

	/**
	 * Created on first use and reused for every later pollutant read and write.
	 */
	private PollutantSSDAO getPollutantSSController() {
		if (pollutantSSController == null) {
			pollutantSSController = new PollutantSSDAO();
		}
		return pollutantSSController;
	}

	public List<PollutantES> getPollutantSSList(int id, int sourceNumber)
			throws DaoException {
		return getPollutantSSController().getList(id, sourceNumber);
	}

	public int getMaxNumber(int id) throws SQLException, DaoException {
		PreparedStatement s;
		s = prepareStatement("select max(NIZ) from " + getTableName()
				+ " where ID=?");
		try {
			s.setInt(1, id);
			ResultSet rs = executeQuery(s);
			if (rs.next()) {
				// MAX over no rows yields one row holding NULL, which getInt returns as 0, so an
				// inventory without sources gives 0.
				return rs.getInt(1);
			}
			return 0;
		} finally {
			s.close();
		}
	}

	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectAllStatement != null) {
				selectAllStatement.close();
			}
			if (deleteStatement != null) {
				deleteStatement.close();
			}
			if (insertStatement != null) {
				insertStatement.close();
			}
			if (updateStatement != null) {
				updateStatement.close();
			}
		} catch (Exception e1) {
		}
		// Nulling the fields forces each statement to be prepared again after a new connection;
		// errors while closing are ignored.
		updateStatement = selectAllStatement = deleteStatement = insertStatement = null;
	}
}
