/*
 * Keeps the list of calculation methods attached to a hotbed gas calculation in HOTBEDGASCALCMET,
 * one row per record ID (ID) and method index (ID1), with the method ID in MET. loadHotbedMetList
 * and getMetList read every row of one record. saveHotbedMetList replaces that set by deleting all
 * of the record's rows, committing, and inserting one row per entry in the calculation's root
 * list. Errors are printed and not passed to callers.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.PNGCalc;
import weldalin.ecosafe.hotbedgas.PNGModelLine;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PNGListDAO extends AbstractDao {
	
    private final static String TABLE_NAME = "HOTBEDGASCALCMET";

    private static final String[][] PK_FIELDS = {
            { "ID", "TID" },
            { "ID1", "TINTEGER" }
    };

    private static final String[][] FIELDS =
    {
    	{ "MET", "TID" }
    };
    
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

	private String getSQL()
    {
        // For example, this gives "Select ID1,MET from HOTBEDGASCALCMET where ID=?", bound with
        // the record ID.
        return "Select ID1,MET from "+TABLE_NAME+" where "+PK_FIELDS[0][0]+"=?";
    }

	/**
	 * Each row's ID1 is looked up in the calculation's method map before being set on a new
	 * PNGCalc, and the result is added to data only if its index then equals ID1; rows that fail
	 * this check are dropped.
	 */
	public void loadHotbedMetList(HotbedGasCalc data) {
		PNGCalc calc;
		try {
			PreparedStatement selectStatement = prepareStatement(getSQL());
			try {
				selectStatement.setString(1, data.getRecId());
				ResultSet rs = executeQuery(selectStatement);
				while (rs.next()) {
					calc = new PNGCalc();
					calc.setMet(data.getMetMap().get(rs.getInt("ID1")), rs.getLong("MET"));
					if((calc.getMetInd()) == rs.getInt("ID1"))
						data.addPNGCalc(calc);
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Unlike loadHotbedMetList, this passes ID1 to setMet unchanged and keeps every row; an
	 * unknown record or a failed query gives an empty list.
	 */
	public List<PNGCalc> getMetList(String idRec){
		List<PNGCalc> pngList = new ArrayList<PNGCalc>();
		PNGCalc calc;
		try {
			PreparedStatement selectStatement = this.prepareStatement(this.getSQL());
			try {
				selectStatement.setString(1, idRec);
				ResultSet rs = this.executeQuery(selectStatement);
				while (rs.next()) {
					calc = new PNGCalc();
					calc.setMet(rs.getInt("ID1"), rs.getLong("MET"));
					pngList.add(calc);
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return pngList;
	}

	/**
	 * Binds ID, ID1 and MET in that order; no commit is made here, and methodics attached to the
	 * calculation are saved through its DAO only when marked dirty.
	 */
	public void insert(PNGCalc pngCalc, String recID) {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				insertStatement.setString(1, recID);
				insertStatement.setInt(2, (pngCalc.getMetInd()));
				insertStatement.setLong(3, pngCalc.getMetId());
				execute(insertStatement);
				if(pngCalc.getMethodics() != null)
					if(pngCalc.getMethodics().isDirty()){
						pngCalc.getDAO().updateMethodics(pngCalc.getMethodics());
					}
			} finally {
				insertStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}

	public void update(PNGCalc pngCalc, String recID) {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
				// MET comes first and the two key columns after it, matching the update's
				// field-then-key order.
				updateStatement.setLong(1, pngCalc.getMetId());
				updateStatement.setString(2, recID);
				updateStatement.setInt(3, pngCalc.getMetInd());
				executeUpdate(updateStatement);
			} finally {
				updateStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * Deletes the row for this record and method index, then calls save on the calculation's
     * panel; a failed delete throws before that save.
     */
    public void delete(PNGCalc pngCalc, String recId) {
        try {
            PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
            try {
            	deleteStatement.setString(1, recId);
            	deleteStatement.setInt(2, pngCalc.getMetInd());
                execute(deleteStatement);
                pngCalc.getCalcPanel().save();
            } finally {
                deleteStatement.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * The delete is committed on its own, and the inserts that follow are not committed here;
	 * since the loop is outside the try, a failed delete still goes on to inserting. A root list
	 * of three entries gives three rows.
	 */
	public void saveHotbedMetList(HotbedGasCalc calc) {
		try {
			PreparedStatement deleteStatement = prepareStatement("delete from "+TABLE_NAME+" where ID=?");
			try {
				deleteStatement.setString(1, calc.getRecId());
				execute(deleteStatement);
				commit();
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		
        for (PNGModelLine met : calc.getRoot().getPNGCalcList()){
			// The cast needs every entry in the root list to be a PNGCalc, or a ClassCastException
			// stops the loop partway.
			this.insert((PNGCalc) met, calc.getRecId());
        }
	}

}
