/*
 * A stateless remote bean that manages subject rows in KLOBJ, each keyed by an owner code (KODP)
 * and a numeric code (KOBJ) and holding a short and a full name. Delete, insert and update prepare
 * a statement per call, commit, and roll back on failure. Find and list reuse lazily prepared
 * statements that connectionClose releases. The NatureUserDependence methods rename or remove all
 * rows of one owner code, and executeScript adds a cascading foreign key from KODP to B0002(KOD).
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Subject;
import weldalin.common.qualifiers.SubjectController;
import weldalin.ecosafe.natureuser.NatureUserDependence;
import weldalin.gias.qualifiers.SubjectDetails;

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

@Remote(SubjectController.class)
@Stateless
public class SubjectDAO extends AbstractDao
	implements SubjectController, NatureUserDependence {
	
	private static final String TABLE_NAME = "KLOBJ";
	private static final String[][] PK_FIELDS =
	  new String[][]{
		{"KODP", "varchar(20)"},
		{"KOBJ", "smallint"},
	};
	
	private static final String[][] FIELDS = 
		  new String[][]{
			{"NAME", "varchar(15)"},
			{"PNAME", "varchar(50)"},
	};
	
	/**
	 * Prepared on first use and kept until connectionClose.
	 */
	private PreparedStatement selectStatement;
	private PreparedStatement selectAllStatement;

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */	
	protected String[][] getFieldsList() {		
		return FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */	
	protected String[][] getPkFieldsList() {		
		return PK_FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */		
	protected String getTableName() {		
		return TABLE_NAME;
	}
	
	
	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#executeScript()
	 */
	@Override
	protected void executeScript() {
		// The only scripted step is adding the foreign key.
		createForeignKey();
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#createForeignKey()
	 */
	@Override
	protected void createForeignKey() {
		try {		
			// The cascade rules carry changes from B0002.KOD here: an updated code rewrites KODP,
			// and a deleted one removes the dependent rows.
			String foreignKey = 
				"alter table " + getTableName() 
					 + " add foreign key(KODP) references "
					 + "B0002(KOD) on update cascade on delete cascade";
			Statement statement = getConnection().createStatement(); 
			statement.execute(foreignKey);
			commit();			
		} catch (SQLException e) {
			rollback();			
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();			
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.SubjectController#delete(java.lang.String, int)
	 */
	public void delete(String nu, int code)
		throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				// Parameters follow PK_FIELDS order: owner code, then subject code.
				deleteStatement.setString(1, nu);
				deleteStatement.setInt(2, code);
				execute(deleteStatement);
			} finally {
				deleteStatement.close();
			}
			// Commit follows closing the statement; any SQL failure rolls the transaction back.
			commit();					
		} catch (SQLException ex) {
			rollback();			
			throw new DaoException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.SubjectController#find(java.lang.String, int)
	 */
	public Subject find(String nu, int code)
		throws DaoException {
		try {
			if (selectStatement == null) {
				selectStatement = prepareStatement(getSelectSql());
			}
			selectStatement.setString(1, nu);
			selectStatement.setInt(2, code);
			ResultSet rs = executeQuery(selectStatement);
			try{
				if(rs.next()){
					// Only code, NAME and PNAME are set on the result; the owner code is not.
					SubjectDetails result = new SubjectDetails(code);
					result.setName(rs.getString("NAME"));
					result.setFullName(rs.getString("PNAME"));
					return result;
				}
			}finally{
				rs.close();
			}
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.SubjectController#insert(java.lang.String, weldalin.common.qualifiers.Subject)
	 */
	public void insert(String nu, Subject data)
		throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				// Binds PK_FIELDS, then FIELDS, in declaration order.
				insertStatement.setString(1, nu);
				insertStatement.setInt(2, data.getCode());
				insertStatement.setString(3, data.getName());
				insertStatement.setString(4, data.getFullName());
				execute(insertStatement);
			} finally {
				insertStatement.close();
			}
			commit();
		} catch (SQLException ex) {
			rollback();
			throw new DaoException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.SubjectController#list(java.lang.String)
	 */
	public List<Subject> list(String nu)
		throws DaoException {
		List<Subject> result = new ArrayList<Subject>();
		try {
			if (selectAllStatement == null) {
				// Filters by owner code and orders by KOBJ. The statement is cached, so this SQL
				// is built once until connectionClose clears it.
				String sql = getSelectAllSql() + " where KODP=? order by KOBJ";
				selectAllStatement = prepareStatement(sql);
			}
			selectAllStatement.setString(1, nu);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				while (rs.next()) {
					SubjectDetails data = new SubjectDetails(rs.getInt("KOBJ"));
					data.setName(rs.getString("NAME"));
					data.setFullName(rs.getString("PNAME"));
					result .add(data);
				}
			} finally {
				rs.close();
			}
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
		// An unknown owner code yields an empty list.
		return result;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.qualifiers.SubjectController#update(java.lang.String, weldalin.common.qualifiers.Subject)
	 */
	public void update(String nu, Subject data) throws DaoException {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
				// FIELDS first, then the two key columns for the where clause.
				updateStatement.setString(1, data.getName());
				updateStatement.setString(2, data.getFullName());
				updateStatement.setString(3, nu);
				updateStatement.setInt(4, data.getCode());
				// The affected row count is ignored, so updating a missing subject changes nothing
				// and still commits.
				executeUpdate(updateStatement);
			} finally {
				updateStatement.close();
			}
			commit();
		} catch (SQLException ex) {
			rollback();
			throw new DaoException(ex);
		}
	}	
	
	
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.natureuser.NatureUserDependence#changeNuCode(java.lang.String, java.lang.String)
	 */
	public void changeNuCode(String oldCode, String newCode)
		throws WeldalinException {
		try {
			// Moves every subject of oldCode to newCode in one statement.
			PreparedStatement statement = 
					prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				// No commit or rollback is issued here, unlike in delete, insert and update.
				execute(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException ex) {
			// SQL and DAO failures alike surface as WeldalinException.
			throw new WeldalinException(ex);
		} catch (DaoException ex) {
			throw new WeldalinException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.natureuser.NatureUserDependence#deleteNatureUser(java.lang.String)
	 */
	public void deleteNatureUser(String nuCode)
		throws WeldalinException {
		try {
			PreparedStatement deleteStatement = 
				prepareStatement("delete from " + getTableName() + " where KODP=?");
			try {
				deleteStatement.setString(1, nuCode);
				execute(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException ex) {
			throw new WeldalinException(ex);
		} catch (DaoException ex) {
			throw new WeldalinException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#connectionClose(and.dbcomp.ConnectionEvent)
	 */		
	@Override
	public void connectionClose(ConnectionEvent e) {
		// The base class handles the event first; then both cached statements are closed.
		super.connectionClose(e);
		try {
			if (selectStatement != null) {
				selectStatement.close();
			}
			if (selectAllStatement != null) {
				selectAllStatement.close();
			}
		} catch (Exception ex) {
			// errors on close are ignored
		}
		// Nulled even if a close failed, so the next find or list prepares new statements.
		selectStatement = null;
		selectAllStatement = null;
	}	
}
