/*
 * Looks up one inventory record by KODP code and inventory number and copies its columns into a
 * Sprinv. The table name and field arrays describe SPRINVP for the AbstractDao base. getSprinv
 * writes its own query against SPRINV instead, and also reads MAR.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.Sprinv;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SprinvDAO extends AbstractDao {

    private final String TABLE_NAME = "SPRINVP";

    private final String[][] FIELDS = {
	    { "KODP", "VARCHAR(20)" },
        { "IN_", "VARCHAR(22)" },
        { "KPP", "VARCHAR(8)" },
        { "KTP", "NUMERIC(9)" },
        { "KOB", "NUMERIC(6)" },
        { "KOBJ", "NUMERIC(3)" },
        { "VRG", "NUMERIC(3)" },
        { "VRS", "NUMERIC(5,2)" },
        { "NKPP", "VARCHAR(200)" },
        { "IDKTP", "RID" },
        { "NKTP", "VARCHAR(100)" },
	};
	
	private final String[][] PK_FIELDS = {
        { "ID", "NUMERIC(15)" },
	};
	
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns null when no row matches. When several match, only the first in result order is
	 * used. The statement is closed in the finally block, on the null return too.
	 */
	public Sprinv getSprinv( String nuCode, String invN ) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement( "select a.IN_, a.KPP, a.KTP, a.KOBJ, a.VRG, a.VRS, a.KOB, a.MAR, a.NKTP, a.NKPP " 
					+ "from SPRINV a  where a.KODP=? and a.IN_=?"
					); 
			try {
				statement.setString(1, nuCode);
				statement.setString(2, invN);
				ResultSet rs = executeQuery( statement );
				if ( !rs.next() ) {
					return null;
				}
				Sprinv r = new Sprinv();
				r.setIn( rs.getString("IN_") );
				r.setKob( rs.getInt("KOB") );
				r.setKobj( rs.getInt("KOBJ") );
				r.setKp( rs.getString("KPP") );
				r.setKtp( rs.getInt("KTP") );
				r.setNkp( rs.getString("NKPP") );
				r.setNktp( rs.getString("NKTP") );
				r.setMar( rs.getString("MAR") );
				r.setVrg( rs.getInt("VRG") );
				r.setVrs( rs.getDouble("VRS") );
				return r;
			} finally {
				statement.close();
			}
		} catch( SQLException e ) {
			throw new DaoException( e );			
		}
	}
}
