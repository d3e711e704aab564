/*
 * Stores and reads one SPRFLAMPROC row per KODP and YEAR_ pair. Each row holds a percentage, four
 * volumes with an integer EI code each, and two index values. Reads bind the code and year into
 * the base DAO's select statement and copy columns into a double, an EIData array, a double pair
 * or a FlambeauPayment. Writes use Firebird UPDATE OR INSERT ... MATCHING on KODP and YEAR_, so
 * the first save creates the row and later saves overwrite only the columns they list. Each public
 * method opens and closes its own statement, commits after a write, and prints and swallows SQL
 * and DAO errors, leaving defaults in place.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.flambeau.FlambeauPayment;

import and.data.EIData;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseProcDAO extends AbstractDao {
	private final String TABLE_NAME = "SPRFLAMPROC";
	/**
	 * Primary key as column name and type pairs, handed to the base DAO through getPkFieldsList.
	 */
	private final String[][] PK_FIELDS = {{"KODP", "TPREDPR"}, {"YEAR_", "TYEAR"}}; 

	/**
	 * Non-key columns as name and type pairs; each volume column has a matching EI_ integer
	 * column.
	 */
	private final String[][] FIELDS = {
			{"PROC", "TN106"},
			{"UNIONYIELD", "TN153"},
			{"UNIONBURN", "TN153"},
			{"USEDVOL", "TN93"},
			{"LOSSES", "TN93"},
			{"EI_UNIONYIELD", "TINTEGER"},
			{"EI_UNIONBURN", "TINTEGER"},
			{"EI_USEDVOL", "TINTEGER"},
			{"EI_LOSSES", "TINTEGER"},
			{"ZINDEX", "NUMERIC(5,2)"},
			{"IINDEX", "NUMERIC(5,2)"},
			};
	 /**
	  * Touches only PROC, so saving a percentage leaves the volumes and indices of an existing row
	  * unchanged.
	  */
	 String updateInsertProcSql = "UPDATE OR INSERT INTO "+TABLE_NAME+"(KODP,YEAR_,PROC) "+
				 " VALUES(?, ?, ? ) MATCHING(KODP,YEAR_)";	

	/**
	 * Parameters follow this column list, where USEDVOL comes before LOSSES; both full save
	 * methods bind in that order.
	 */
	String updateInsertVolumesSql =   "UPDATE OR INSERT INTO "+TABLE_NAME+
		      "(KODP, YEAR_, UNIONYIELD, UNIONBURN, USEDVOL, LOSSES, EI_UNIONYIELD, EI_UNIONBURN, EI_USEDVOL, EI_LOSSES,"
		      + "ZINDEX, IINDEX) " + 
					  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
					  "MATCHING(KODP,YEAR_)";
	/**
	 * This and the three statements below each write one volume and its EI code, leaving the other
	 * columns of an existing row as they were.
	 */
	String updateInsertUnionYieldSql =   "UPDATE OR INSERT INTO "+TABLE_NAME+
		      "(KODP, YEAR_, UNIONYIELD, EI_UNIONYIELD) " + 
					  "VALUES (?, ?, ?, ?) " +
					  "MATCHING(KODP,YEAR_)";
	String updateInsertUnionBurnSql =   "UPDATE OR INSERT INTO "+TABLE_NAME+
		      "(KODP, YEAR_, UNIONBURN, EI_UNIONBURN) " + 
					  "VALUES (?, ?, ?, ?) " +
					  "MATCHING(KODP,YEAR_)";
	String updateInsertUsedVolSql =   "UPDATE OR INSERT INTO "+TABLE_NAME+
		      "(KODP, YEAR_, USEDVOL, EI_USEDVOL) " + 
					  "VALUES (?, ?, ?, ?) " +
					  "MATCHING(KODP,YEAR_)";
	String updateInsertLossesSql =   "UPDATE OR INSERT INTO "+TABLE_NAME+
		      "(KODP, YEAR_, LOSSES, EI_LOSSES) " + 
					  "VALUES (?, ?, ?, ?) " +
					  "MATCHING(KODP,YEAR_)";


	

    @Override
    protected String[][] getPkFieldsList() {
    	return PK_FIELDS;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
    /**
     * Hook from the base DAO; here it only adds the foreign key.
     */
    @Override
    protected void executeScript() {
        createForeignKey();
    }
    protected void createForeignKey() {
		try {
			// Links KODP to B0002.KOD, so changing or deleting a B0002 code updates or removes its
			// rows here.
			String foreignKey="alter table "+getTableName()+" add foreign key(KODP) references "+
						"B0002(KOD) on update cascade on delete cascade";
			Statement statement = getConnection().createStatement();
				statement.execute(foreignKey);
				commit();
		} catch (SQLException e) {
			// The failure is rolled back and printed, not rethrown, so callers get no error if the
			// key could not be added.
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}

	}
	/**
	 * Returns PROC for the code and year, or 0 when no row matches or the query fails.
	 */
	public double getBaseProc(String nuCode,int year){
		double result=0d;
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				// Each reader binds the code as parameter 1 and the year as parameter 2 of the
				// base select.
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					result = rs.getDouble("PROC");
				}
			}finally {
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		 return result;
	}
	/**
	 * Only slots 2 to 5 are filled (union yield, union burn, losses, used volume); slots 0 and 1
	 * stay null, as do all slots when no row matches or the query fails.
	 */
	public EIData[] getBaseVolume(String nuCode,int year){
		EIData[] result=new EIData[6];
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					result[2]=new EIData(rs.getInt("EI_UNIONYIELD"),rs.getDouble("UNIONYIELD"));
					result[3]=new EIData(rs.getInt("EI_UNIONBURN"),rs.getDouble("UNIONBURN"));
					result[4]=new EIData(rs.getInt("EI_LOSSES"),rs.getDouble("LOSSES"));
					result[5]=new EIData(rs.getInt("EI_USEDVOL"),rs.getDouble("USEDVOL"));
				}
			}finally {
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		 return result;
	}

	/**
	 * Returns {ZINDEX, IINDEX}, or {0, 0} when no row matches or the query fails.
	 */
	public double[] getBaseIndex(String nuCode,int year){
		double[] result=new double[2];
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					result[0] = rs.getDouble("ZINDEX");
					result[1] = rs.getDouble("IINDEX");
				}
			}finally {
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		 return result;
	}
	/**
	 * Copies volumes, EI codes and indices into payment, with EI slots 2 to 5 in the same layout
	 * as getBaseVolume; payment is left untouched when no row matches.
	 */
	public double[] getBase(String nuCode,int year,FlambeauPayment payment){
		double[] result=new double[2];
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				ResultSet rs = executeQuery(statement);
				if (rs.next()) {
					payment.setFullYield(rs.getDouble("UNIONYIELD"));
					payment.setFullBurn(rs.getDouble("UNIONBURN"));
					payment.setLosses(rs.getDouble("LOSSES"));
					payment.setUsedVolume(rs.getDouble("USEDVOL"));
					payment.setEI(2, rs.getInt("EI_UNIONYIELD"));
					payment.setEI(3, rs.getInt("EI_UNIONBURN"));
					payment.setEI(4, rs.getInt("EI_LOSSES"));
					payment.setEI(5, rs.getInt("EI_USEDVOL"));
					payment.setZindex(rs.getDouble("ZINDEX"));
					payment.setIindex(rs.getDouble("IINDEX"));
				}
			}finally {
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		 return result;
	}

		/**
		 * Writes only the percentage for the code and year, creating the row if needed, then
		 * commits.
		 */
		public void save(String nuCode, int year, double proc){
			try {
				PreparedStatement statement = prepareStatement(updateInsertProcSql);
				try{
				statement.setString(1, nuCode);
				statement.setInt(2, year);
				statement.setDouble(3,proc);
				statement.executeUpdate();
				commit();
				}finally {
					statement.close();
				}
			} catch (SQLException|DaoException e) {
				e.printStackTrace();
			}
		}
		private Double getValue(EIData data) {
			if (data.isSetValue()) {
				return data .getValue();
			} else {
				return null;
			}
		}
		private Integer getEI(EIData data) {
			if (data.isSetEI()) {
				return data .getEi();
			} else {
				return null;
			}
		}
		/**
		 * Uses the slot layout of getBaseVolume, so values needs at least six entries; otherwise
		 * an ArrayIndexOutOfBoundsException escapes, since only SQLException and DaoException are
		 * caught.
		 */
		public void save(String nuCode, int year, EIData[] values, double iIndex, double zIndex){
				try {
					PreparedStatement statement = prepareStatement(updateInsertVolumesSql);
					try {
	
					statement.setString(1, nuCode);
					statement.setInt(2, year);
					statement.setDouble(3, getValue(values[2]));
					statement.setDouble(4, getValue(values[3]));
					// Slot 5 is bound before slot 4 because USEDVOL precedes LOSSES in the column
					// list; for example, values[4] lands in parameter 6, the LOSSES column.
					statement.setDouble(5, getValue(values[5]));
					statement.setDouble(6, getValue(values[4]));
					
					statement.setDouble(7, getEI(values[2]));
					statement.setDouble(8, getEI(values[3]));
					statement.setDouble(9, getEI(values[5]));
					statement.setDouble(10, getEI(values[4]));
					
					// zIndex goes to ZINDEX and iIndex to IINDEX, the reverse of their order in
					// the method's parameters.
					statement.setDouble(11, zIndex);
					statement.setDouble(12, iIndex);
					
					statement.executeUpdate();
					commit();
					}finally {
						statement.close();
					}
				} catch (SQLException|DaoException e) {
					e.printStackTrace();
				}
			}
		/**
		 * Writes all volumes, EI codes and indices from payment in one statement, mirroring the
		 * read in getBase.
		 */
		public void save(String nuCode, int year, FlambeauPayment payment){
			try {
				PreparedStatement statement = prepareStatement(updateInsertVolumesSql);
				try {

				statement.setString(1, nuCode);
				statement.setInt(2, year);
				statement.setDouble(3,payment.getFullYield());
				statement.setDouble(4, payment.getFullBurn());
				// Used volume comes before losses here for the same column-order reason as in the
				// EIData save.
				statement.setDouble(5, payment.getUsedVolume());
				statement.setDouble(6,payment.getLosses());
				
				// EI codes are read by slot (2 yield, 3 burn, 5 used volume, 4 losses) to match
				// columns 7 to 10.
				statement.setDouble(7, payment.getEI(2));
				statement.setDouble(8, payment.getEI(3));
				statement.setDouble(9, payment.getEI(5));
				statement.setDouble(10, payment.getEI(4));
				
				statement.setDouble(11, payment.getZindex());
				statement.setDouble(12,payment.getIindex());
				
				statement.executeUpdate();
				commit();
				}finally {
					statement.close();
				}
			} catch (SQLException|DaoException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Writes UNIONYIELD and EI_UNIONYIELD only; the savers below do the same for their own
		 * column pair.
		 */
		public void saveUnionYield(String nuCode, int year, EIData values) {
			try {
				PreparedStatement statement = prepareStatement(updateInsertUnionYieldSql);
				try {
					statement.setString(1, nuCode);
					statement.setInt(2, year);
					statement.setDouble(3, getValue(values));
					statement.setDouble(4, getEI(values));
					statement.executeUpdate();
					commit();
				} finally {
					statement.close();
				}
			} catch (SQLException | DaoException e) {
				e.printStackTrace();
			}

		}
		public void saveUnionBurn(String nuCode, int year, EIData values) {
			try {
				PreparedStatement statement = prepareStatement(updateInsertUnionBurnSql);
				try {
					statement.setString(1, nuCode);
					statement.setInt(2, year);
					statement.setDouble(3, getValue(values));
					statement.setDouble(4, getEI(values));
					statement.executeUpdate();
					commit();
				} finally {
					statement.close();
				}
			} catch (SQLException | DaoException e) {
				e.printStackTrace();
			}

		}

		public void saveLosses(String nuCode, int year, EIData values) {
			try {
				PreparedStatement statement = prepareStatement(updateInsertLossesSql);
				try {
					statement.setString(1, nuCode);
					statement.setInt(2, year);
					statement.setDouble(3, getValue(values));
					statement.setDouble(4, getEI(values));
					statement.executeUpdate();
					commit();
				} finally {
					statement.close();
				}
			} catch (SQLException | DaoException e) {
				e.printStackTrace();
			}

		}

		/**
		 * When this call creates the row, it supplies only the key, USEDVOL and EI_USEDVOL.
		 */
		public void saveUsedVolume(String nuCode, int year, EIData values) {
			try {
				PreparedStatement statement = prepareStatement(updateInsertUsedVolSql);
				try {
					statement.setString(1, nuCode);
					statement.setInt(2, year);
					statement.setDouble(3, getValue(values));
					statement.setDouble(4, getEI(values));
					statement.executeUpdate();
					commit();
				} finally {
					statement.close();
				}
			} catch (SQLException | DaoException e) {
				e.printStackTrace();
			}

		}

}
