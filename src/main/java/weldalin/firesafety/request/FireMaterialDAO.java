/*
 * JDBC DAO for the SPRGORMAT table of combustible materials, mapped to FireMaterial objects. A
 * material is fluid exactly when its TST column is not null. getList reads the stored L0 value,
 * and setParams writes it back with the inverse conversion. insert, update and delete each commit,
 * or roll back on failure. update falls back to insert when the id is 0 or no row was updated.
 */
package weldalin.firesafety.request;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.firesafety.FireMaterial;
import weldalin.firesafety.FireMaterialController;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class FireMaterialDAO extends AbstractDao implements FireMaterialController {

	private final String TABLE_NAME = "SPRGORMAT";

    private final String[][] PK_FIELDS = {
    		{"KOD", "INTEGER"}
    };

    /**
     * setParams binds these columns as parameters 1 to 5 and KOD as parameter 6, for both the
     * insert and the update statement.
     */
    private final String[][] FIELDS = {
    		{"NAME", "VARCHAR(250)"},
    		{"QN", "NUMERIC(10,5)"},
    		{"L0", "NUMERIC(10,5)"},
    		{"FIUD", "NUMERIC(10,5)"},
    		{"TST", "SMALLINT"}
    };
    
    private SubstanceController substanceController;
	
    public FireMaterialDAO() {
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
	 * The schema script is resolved relative to this class's package.
	 */
	protected URL getScriptUrl() {
		return getClass().getResource("firematerial.sql");
	}


	
	/**
	 * fluid chooses between rows with TST set and rows without it, ordered by name. L0 is read as
	 * an absolute value and converted with value * 100 / 23.15 / 1.204, rounded to two places; a
	 * stored -5.0 becomes about 17.94.
	 */
	public List<FireMaterial> getList(boolean fluid) throws DaoException {
		List<FireMaterial> result = new ArrayList<FireMaterial>();
		try {
			PreparedStatement selectAllStatement = prepareStatement(
					getSelectAllSql() + " where "
					+ (fluid ? " TST is not null" : " TST is null")
					+ " order by NAME");
			try {
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						FireMaterial fm = new FireMaterial(rs.getInt("KOD"));
						fm.setName(rs.getString("NAME"));
						double d = Math.abs(rs.getDouble("L0"));  //%
						fm.setAirAmount0(Utilities.round(d * 100/23.15/1.204, 2)); // м3/кг
						fm.setQn(rs.getDouble("QN"));
						fm.setSpeed(rs.getDouble("FIUD"));
						fm.setFluid(fluid);
						// For non-fluid rows TST is NULL, and getInt returns 0.
						fm.setTst(rs.getInt("TST"));
						result.add(fm);
					}
					return result;
				} finally {
					rs.close();
				}
			} finally {
				selectAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


    /**
     * An id of 0 marks a new material, so one is generated with genId and written back into fm
     * before binding.
     */
    public void insert(FireMaterial fm) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsSql());
			try {
				if (fm.getId() == 0) {
					int id = (int) genId();
					fm.setId(id);
				}
				setParams(fm, statement);
				execute(statement);
			
    			commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		} catch (DaoException e) {
			rollback();
			throw e;
		}
    }


    public void update(FireMaterial fm) throws DaoException {
    	if (fm.getId() == 0) {
    		insert(fm);
    		return;
    	}
    	try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				setParams(fm, statement);
				// When no row matched, insert is called; it commits on its own, and the return
				// skips the second commit.
				if (executeUpdate(statement) == 0) {
					insert(fm);
					return;
				}
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		} catch (DaoException e) {
			rollback();
			throw e;
		}
    }


	/**
	 * Reverses the conversion done in getList: 17.94 * 1.204 ≈ 21.60, and -21.60 / 100 * 23.15 ≈
	 * -5.0. Non-fluid materials get a NULL TST so that getList(false) finds them again.
	 */
	private void setParams(FireMaterial fm, PreparedStatement statement)
			throws SQLException {
		statement.setString(1, fm.getName());
		statement.setDouble(2, fm.getQn());
		double d = fm.getAirAmount0() * 1.204; // м3/кг --> кг/кг
		statement.setDouble(3, -d/100.*23.15);  // кг/кг --> % по объему
		statement.setDouble(4, fm.getSpeed());
		if (fm.isFluid()) {
			statement.setInt(5, fm.getTst());
		} 
		else {
			statement.setNull(5, Types.SMALLINT);
		}
		statement.setInt(6, fm.getId());
	}


	/**
	 * Deleting a missing id is not an error; the call still commits.
	 */
	public void delete(FireMaterial fm) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, fm.getId());
				executeUpdate(deleteStatement);
			
				commit();
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		} catch (DaoException e) {
			rollback();
			throw e;
		}
	}
	
	/**
	 * Uses KOD because it is this table's key column.
	 */
	protected String getMaxIdSql() {
		return "select max(KOD) from " + getTableName();
	}

	
	/**
	 * Looked up lazily and cached. A failure propagates, and the next call tries the lookup again.
	 */
	public SubstanceController getSubstanceController()
			throws ServiceLocatorException {
		if (substanceController == null) {
			substanceController = (SubstanceController)ServiceLocatorFactory.
				getLocator().getService(SubstanceController.class.getName());
		}
		return substanceController;
	}


}
