/*
 * Reads and writes union norm rows for a permission, keyed by permission ID, source number, nature
 * user code, pollutant code and year, each with a short-term and a yearly emission value. The
 * select and delete statements written here take the table from getTableName(), so
 * PermissionUnionNormVsvDAO can reuse the same logic on another table. Reading resolves each
 * pollutant code through the pollutants controller and skips codes it cannot resolve.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.inventory.NormSNP;
import weldalin.ecosafe.air.inventory.NormSP;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PermissionUnionNormDAO extends PermissionNormDAO {
	static final String TABLE_NAME="RAZRVBR_UNION_NORM";
	/**
	 * Adds KODP, the nature user code, to the key, so the same source, pollutant and year can
	 * appear once for each nature user.
	 */
	private static final String[][] PK_FIELDS=new String[][] {
	        {"RAZR", "TID"}, {"NIZ", "TNIZ"}, {"KODP", "TPREDPR"}, {"KDZV", "INTEGER"}, {"YEAR_", "TYEAR"}
	    };
	
	private String getSelectRazrSql(){
		return new StringBuilder("select NIZ, KODP, KDZV,  YEAR_ ,MOS, MOG from ")
		.append(getTableName()).append(" where RAZR=?").toString();
	}
	
	@Override
	protected String[][] getPkFieldsList() {
	    return PK_FIELDS;
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	private String getDeleteAllSql(){
		return new StringBuilder("delete from ").append(getTableName()).append(" where RAZR=?").toString();
	}
	
	@Override
	public List<NormSP> getList(long id) throws DaoException {
		List <NormSP> result=new ArrayList<NormSP>(); 
    	try {
    		PreparedStatement statement=prepareStatement(getSelectRazrSql());
    		try{
    			statement.setLong(1, id);
    			ResultSet rs=executeQuery(statement);
    			while (rs.next()) {
    				Pollutant p=null;
    				try {
    					p = getPollutantsController().getPollutant(rs.getInt("KDZV"));
    				} catch (Exception e) {
    					throw new DaoException(e);
    				}
    				if (p !=null) {
    					NormSNP nsp=new NormSNP(rs.getString("KODP"), rs.getInt("NIZ"), p.getCode(), p.getName(), rs.getInt("YEAR_"));
    					// The factor comes from the resolved Pollutant, not from the table, so it
    					// always reflects the controller's current data.
    					nsp.setSedFactor(p.getSedFactor());
    					nsp.setEmissionS(rs.getDouble("MOS"));
    					nsp.setEmissionY(rs.getDouble("MOG"));
    					result.add(nsp);
    				}
    			}
    		}finally{
    			statement.close();
    		}
    	} catch (SQLException e) {
			throw new DaoException(e);
		}
    	return result;
	}	
	
	@Override
	public void remove(long id) throws DaoException {
    	try {
    		PreparedStatement statement=prepareStatement(getDeleteAllSql());
			try{
    			statement.setLong(1, id);
    			executeUpdate(statement);
			} finally{
    			statement.close();
    		}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void insert(List<NormSP> norms, long id) throws DaoException {
		if(norms==null){
			return;
		}
		try{
			PreparedStatement statement=prepareStatement(getInsertSql());
			try{
				// RAZR, NIZ, KODP, KDZV, YEAR_, MOS, MOG
				for(NormSP p:norms){
					statement.setLong(1, id);
					statement.setInt(2, p.getSourceNumber());
					if (p instanceof NormSNP) {
						statement.setString(3, ((NormSNP) p).getNuCode());
					} else {
						statement.setString(3, "0");
					}
					statement.setInt(4, p.getCode());
					statement.setInt(5, p.getYear());					
					statement.setDouble(6, p.getEmissionS());
					statement.setDouble(7, p.getEmissionY());
					executeUpdate(statement);
				}
			} finally {
				statement.close();
			}
		}catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
