/*
 * Stores and reads a nature user's workshops in table B0100, keyed by the user code KODP plus the
 * workshop number NZ, as a stateless bean that supplies its column tables to AbstractDao for
 * generic SQL. The find, list, insert and single-row update calls reuse statements prepared on
 * first use and held in fields. connectionClose closes these statements and clears the fields, so
 * the next call prepares them again. delete, insert and the single-row update commit or roll back
 * on their own, while the list update, code change and user-wide delete issue no commit. On setup,
 * executeScript links KODP to B0002 so rows follow changes and deletions there.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.common.qualifiers.WorkshopDetails;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Участки природопользователя: номер участка ALFAN(22), наименование участка
 * ALFAN(20), полное наименование участка ALFAN(50)
 */
@Remote({ WorkshopController.class })
@Stateless
public class WorkshopDAO extends AbstractDao implements WorkshopController,
		NatureUserDependence {// (применяется для участков)

	private final static String TABLE_NAME = "B0100";

	// Composite key of the nature-user code KODP and the workshop number NZ; the width of 22 is
	// the limit that doInsert and update pass to truncate for the number.
	private static final String[][] PK_FIELDS = {
			{ "KODP", "varchar(20)" },
			{ "NZ", "varchar(22)" } // Номер участка ALFAN(22)

	};

	// The widths 20 and 50 are the limits that doInsert and update pass to truncate for the short
	// and full names before binding.
	private static final String[][] FIELDS = {
			{ "NAMEK", // Наименование участка ALFAN(20)
				"varchar(20)" },
			{ "NAME", // Полное наименование участка ALFAN(50)
				"varchar(50)" }

	};

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected void executeScript() {
		// Внешний ключ на таблицу B0002
		createForeignKey();
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	// Adds a foreign key from KODP to B0002.KOD with cascading update and delete, so renaming or
	// removing a user there changes or removes its workshops; any failure is rolled back and only
	// printed, so setup carries on.
	protected void createForeignKey() {
		try {
			String sql = new StringBuilder("alter table ").append(
					getTableName()).append(" add foreign key(KODP)")
					.append(" references ").append(
							"B0002").append(
							"(KOD) on update cascade").append(
							" on delete cascade").toString();
			Statement statement = getConnection().createStatement();
			statement.execute(sql);
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();

		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	// Prepares a new statement on each call and closes it in finally even when execution fails; an
	// SQL error rolls back and is rethrown wrapped in DaoException.
	public void delete(String nu, String number) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				deleteStatement.setString(1, nu);
				deleteStatement.setString(2, number);
				execute(deleteStatement);
				commit();
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	// Lazily prepared statements reused across calls of this bean instance; they belong to the
	// current connection and are reset in connectionClose.
	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement selectAllStatement;
	private PreparedStatement updateStatement;

	// Binds nu, then number, and returns only the first matching row, or null when none matches;
	// the result's number comes from the argument, not from the row.
	public Workshop find(String nu, String number) throws DaoException {
		try {
			if (selectStatement == null) {
				selectStatement = prepareStatement(getSelectSql());
			}
			selectStatement.setString(1, nu);
			selectStatement.setString(2, number);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					Workshop result = new WorkshopDetails(number);
					result.setShortName(rs.getString("NAMEK"));
					result.setName(rs.getString("NAME"));
					return result;
				}
				return null;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	// Builds a workshop from the current row, taking the number from NZ, because list does not
	// know the numbers in advance.
	private Workshop resultSetToData(ResultSet rs) throws SQLException {
		Workshop result = new WorkshopDetails(rs.getString("NZ"));
		result.setShortName(rs.getString("NAMEK"));
		result.setName(rs.getString("NAME"));
		return result;
	}

	public void insert(String nu, Workshop data) throws DaoException {
		try {
			doInsert(nu, data);
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}

	}

	// Has no commit, so update and the list update can combine it with other writes; each value
	// goes through truncate with its column width (22, 20, 50) before binding.
	public void doInsert(String nu, Workshop data) throws DaoException,
			SQLException {
		if (insertStatement == null) {
			insertStatement = prepareStatement(getInsertSql());
		}
		insertStatement.setString(1, nu);
		insertStatement.setString(2, truncate(data.getNumber(), 22));
		insertStatement.setString(3, truncate(data.getShortName(), 20));
		insertStatement.setString(4, truncate(data.getName(), 50));
		execute(insertStatement);
	}

	// Works as an upsert: it updates both names of the row matching nu and the truncated number,
	// inserts instead when no row changed, and then commits once for either path.
	public void update(String nu, Workshop data) throws DaoException {
		try {
			if (updateStatement == null) {
				updateStatement = prepareStatement(getUpdateSql());
			}
			updateStatement.setString(1, truncate(data.getShortName(), 20));
			updateStatement.setString(2, truncate(data.getName(), 50));
			updateStatement.setString(3, nu);
			updateStatement.setString(4, truncate(data.getNumber(), 22));
			if (executeUpdate(updateStatement) == 0) {
				doInsert(nu, data);
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	// Appends a KODP filter and ordering by NZ to the generic select; when no rows match, the
	// result is an empty list, not null.
	public List<Workshop> list(String nu) throws DaoException {
		List<Workshop> result = new ArrayList<Workshop>();
		try {
			if (selectAllStatement == null) {
				selectAllStatement = prepareStatement(getSelectAllSql()
						+ " where kodp=? order by nz");
			}
			selectAllStatement.setString(1, nu);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					result.add(resultSetToData(rs));
				}
				return result;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	// Any DaoException is printed and swallowed, so null means either no such workshop or a failed
	// lookup.
	public String getWorkshopName(String nu, String number) {
		Workshop ws = null;
		try {
			ws = find(nu, number);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return ws == null ? null : ws.getName();
	}

	// Replaces a user's whole set of workshops: all rows for nu are deleted, then each list item
	// is inserted in order. This method issues no commit or rollback, and a WeldalinException from
	// the delete is rethrown wrapped in DaoException.
	public void update(String nu, List<? extends Workshop> list)
			throws DaoException {
		try {
			deleteNatureUser(nu);
			for (Workshop w : list) {
				doInsert(nu, w);
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		} catch (DaoException e) {
			throw e;
		} catch (WeldalinException e) {
			throw new DaoException(e);
		}

	}

	// Moves every workshop of oldCode to newCode through a statement prepared for this call only
	// and closed afterwards; this local statement is separate from the cached updateStatement
	// field.
	public void changeNuCode(String oldCode, String newCode)
			throws WeldalinException {
		try {

			PreparedStatement updateStatement = prepareStatement("update "
					+ getTableName() + " set KODP=? where KODP=?");
			try {
				updateStatement.setString(1, newCode);
				updateStatement.setString(2, oldCode);
				execute(updateStatement);
			} finally {
				updateStatement.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

	}

	// Removes all workshops of the given user code with no commit of its own; errors are wrapped
	// in WeldalinException.
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			PreparedStatement deleteStatement = prepareStatement("delete from "
					+ getTableName() + " where KODP=?");
			try {
				deleteStatement.setString(1, nuCode);
				execute(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

	}

	// The superclass handler runs first; close failures are ignored and all four fields are
	// cleared regardless, so later calls prepare fresh statements.
	@Override
	public void connectionClose(ConnectionEvent event) {
		super.connectionClose(event);
		try {
			if (selectStatement != null)
				selectStatement.close();
			if (selectAllStatement != null)
				selectAllStatement.close();
			if (insertStatement != null)
				insertStatement.close();
			if (updateStatement != null)
				updateStatement.close();
		} catch (Exception e) {

		}
		updateStatement = null;
		selectStatement = null;
		selectAllStatement = null;
		insertStatement = null;

	}
}
