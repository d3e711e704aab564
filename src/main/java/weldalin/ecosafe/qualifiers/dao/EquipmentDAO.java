/*
 * Stateless remote bean for equipment records in table KLOBOB, each keyed by a nature-user code
 * (KODP) plus a numeric code (KOB). Its script hook adds a cascading foreign key from KODP to
 * B0002. The select statements are prepared once and cleared when the connection closes. delete,
 * insert, update and the nature-user methods prepare and close a fresh statement on every call.
 * delete, insert and update commit, and roll back on SQL failure; changeNuCode and
 * deleteNatureUser do neither and wrap failures in WeldalinException.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.EquipmentController;
import weldalin.ecosafe.natureuser.NatureUserDependence;
import weldalin.gias.qualifiers.EquipmentDetails;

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

@Remote(EquipmentController.class)
@Stateless
public class EquipmentDAO extends AbstractDao implements EquipmentController, NatureUserDependence {
	
	
	private static final String TABLE_NAME = "KLOBOB";
	/**
	 * Key order matters: find and delete bind the user code as parameter 1 and the code as
	 * parameter 2, while update binds them as 4 and 5 after the three FIELDS columns.
	 */
	private static final String PK_FIELDS[][] = { 
		{ "KODP", "varchar(20)" }, 
		{ "KOB", "smallint" },
	};
	private static final String FIELDS[][] = { 
		{ "NAME", "varchar(60)" }, 
		{ "MAR", "varchar(600)" },
		{ "OKP","integer"},
	};

	private PreparedStatement selectStatement;
	private PreparedStatement selectAllStatement;

	
	@SuppressWarnings("unused")
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@SuppressWarnings("unused")
	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@SuppressWarnings("unused")
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The script step for this table consists only of creating the foreign key.
	 */
	@Override
	protected void executeScript() {
		createForeignKey();
	}
	
	/**
	 * With cascade on update and delete, changing or removing a B0002 KOD value also changes or
	 * removes the matching equipment rows. Failures are rolled back and printed rather than
	 * thrown.
	 */
	@SuppressWarnings("unused")
	protected void createForeignKey () {
		try {
			String foreignKey = new StringBuilder() 
				.append("alter table ") 
				.append(getTableName())
				.append(" add foreign key(KODP) references ") 
				.append("B0002") 
				.append("(KOD) on update cascade on delete cascade") 
				.toString();
			
			Statement statement = getConnection().createStatement();
			statement.execute(foreignKey);
			commit();
		} catch (java.sql.SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e ) {
			rollback();
			e.printStackTrace();
		}
	}
	
	public void delete(String nu,int code) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
			deleteStatement.setString(1, nu);
			deleteStatement.setInt(2, code);
			execute(deleteStatement);
			} finally {deleteStatement.close();}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * There is no cache here: each call queries the database and builds a new EquipmentDetails, or
	 * returns null when no row matches.
	 */
	public Equipment find(String nu, int code) throws DaoException {
		try {
			if (selectStatement == null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setString(1, nu);
			selectStatement.setInt(2, code);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (!rs.next())
					return null;
				EquipmentDetails result = new EquipmentDetails(code);
					result.setName(rs.getString("NAME"));
					result.setMark(rs.getString("MAR"));
					result.setOkp(rs.getInt("OKP"));
					return result;
				} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(String nu, Equipment data) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
			insertStatement.setString(1, nu);
			insertStatement.setInt(2, data.getCode());
			insertStatement.setString(3, data.getName());
			insertStatement.setString(4, data.getMark());
			// A null OKP is stored as 0. find and list read it back as 0, because getInt also
			// returns 0 for SQL NULL.
			insertStatement.setInt(5, data.getOkp()==null ? 0 :data.getOkp());
			execute(insertStatement);
			} finally {insertStatement.close();}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * The select-all SQL is extended with a KODP filter and ordered by KOB. The prepared statement
	 * is kept across calls and rebound to the given user code each time.
	 */
	public List<Equipment> list(String nu) throws DaoException {
		List<Equipment> result = new ArrayList<Equipment>();

			try {
				if (selectAllStatement == null)
					selectAllStatement = prepareStatement(new StringBuilder()
						.append(getSelectAllSql())
						.append(" where kodp=? order by kob")
						.toString());
				selectAllStatement.setString(1, nu);
				ResultSet rs = executeQuery(selectAllStatement);
				try {
				while (rs.next()) {
					EquipmentDetails data = new EquipmentDetails((rs.getInt("KOB")));
					data.setName(rs.getString("NAME"));
					data.setMark(rs.getString("MAR"));
					data.setOkp(rs.getInt("OKP"));					
					result.add(data);
				} 
							
			} 
				finally { rs.close(); }
			} catch (SQLException e) {
				throw new DaoException(e);
			}
			return result;
		
	}

	public void update(String nu, Equipment data) throws DaoException {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
			updateStatement.setString(1, data.getName());
			updateStatement.setString(2, data.getMark());
			updateStatement.setInt(3, (data.getOkp()!=null ? data.getOkp() : 0));			
			updateStatement.setString(4, nu);
			updateStatement.setInt(5, data.getCode());
			executeUpdate(updateStatement);
			} finally{updateStatement.close();}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Takes the largest KOB over the whole table rather than per user code.
	 */
	@Override
	protected String getMaxIdSql() {
		return new StringBuilder()
		.append("select max(KOB) from ")
		.append(getTableName())
		.toString();
	}

	/**
	 * Takes a code from genId, inserts an otherwise blank record for the user under that code, and
	 * returns the record. insert commits, so the row exists before the caller fills it in.
	 */
	public Equipment createEquipment(String nu) throws DaoException {
		EquipmentDetails e = new EquipmentDetails();
		int code= (int)genId();
		e.setCode(code);
		insert(nu, e);
		return e;
	}
	
	
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectStatement != null)
				selectStatement.close();
			if (selectAllStatement != null)
				selectAllStatement.close();

		} catch (Exception ex) {
			// ignore
		}
		selectStatement = null;
		selectAllStatement = null;

	}

	
	/**
	 * Moves every equipment row from one nature-user code to another. No commit is made here.
	 */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement(new StringBuilder()
				.append("update ")
				.append(getTableName())
				.append(" set KODP=? where KODP=?")
				.toString());
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				execute(statement);
			} finally {statement.close();}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Removes all equipment of one nature user. Like changeNuCode, it does not commit.
	 */
	@Override
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			PreparedStatement deleteStatement = prepareStatement(new StringBuilder()
			.append("delete from ")
			.append(getTableName())
			.append(" where KODP=?")
			.toString()); 
			
			try {
				deleteStatement.setString(1, nuCode);
				execute(deleteStatement);
			} finally {deleteStatement.close();}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		
		
	}


	
}
