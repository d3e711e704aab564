/*
 * Maps pollutant norm rows with a total pair MOS and MOG plus four numbered pairs MOS1/MOG1 to
 * MOS4/MOG4 onto NormSP4 objects, and binds them back for writing. rsToData builds each object
 * with pollutant data from the controller. setParams binds the ten values, then NUCODE, source
 * number, code and year.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSP4;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NormSP4Dao extends NormSPDao {
    /**
     * An instance field that getFieldsList returns in place of the base class's column list.
     */
    private final String[][] FIELDS = {
		{"MOS", "TAIR_MOS"},
		{"MOG", "TAIR_MOG"},
		{"MOS1", "TAIR_MOS"},
		{"MOG1", "TAIR_MOG"},
		{"MOS2", "TAIR_MOS"},
		{"MOG2", "TAIR_MOG"},
		{"MOS3", "TAIR_MOS"},
		{"MOG3", "TAIR_MOG"},
		{"MOS4", "TAIR_MOS"},
		{"MOG4", "TAIR_MOG"}
        };

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

	@Override
	protected NormSP4 rsToData(ResultSet rs) throws DaoException, SQLException {
		Pollutant p = null;
		try {
			p = getPollutantsController().getPollutant(rs.getInt("KDZV"));
		} catch (Exception e) {
			throw new DaoException(e);
		}
		// A KDZV code the controller does not know yields null instead of an object.
		if(p == null)
			return null;
		NormSP4 nsp = new NormSP4(rs.getInt("NIZ"), p.getCode(), p.getName(), rs.getInt("YEAR_"));
		nsp.setSedFactor(p.getSedFactor());
		nsp.setEmissionS(rs.getDouble("MOS"));
		nsp.setEmissionY(rs.getDouble("MOG"));
		// Index i maps to column suffix i+1, so i = 2 reads MOS3 and MOG3.
		for(int i = 0; i < 4; i++) {
			int k = (i+1);
			nsp.setES(i, rs.getDouble("MOS"+k));
			nsp.setEY(i, rs.getDouble("MOG"+k));
		}
		nsp.setDangerClass(p != null?p.getDangerClass():null);
		return nsp;
	}

	@Override
	protected void setParams(String nuCode, PreparedStatement statement, NormSP nsp) throws SQLException {
		int p = 1;
		statement.setDouble(p++, nsp.getEmissionS());
		statement.setDouble(p++, nsp.getEmissionY());
		// nsp must be a NormSP4, or the cast throws ClassCastException. The ten values take
		// indexes 1 to 10, and the key values take 11 to 14.
		NormSP4 nsp4 = (NormSP4)nsp;
		for(int i = 0; i < 4; i++) {
			statement.setDouble(p++, nsp4.getES(i));
			statement.setDouble(p++, nsp4.getEY(i));
		}
		statement.setString (p++, nuCode);
		statement.setInt    (p++, nsp.getSourceNumber());
		statement.setInt    (p++, nsp.getCode());
		statement.setInt    (p++, nsp.getYear());
	}
}
