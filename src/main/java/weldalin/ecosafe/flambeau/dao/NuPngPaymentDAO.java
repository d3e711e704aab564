/*
 * Keeps a selection flag (SEL) per code, year and period in PNGPAYMENT_NU. setSelect tries an
 * update first, inserts when no row changed and then commits. isSelect reads the flag and returns
 * false when no row exists, and getSelectedList returns the codes whose flag is 1. Select, update
 * and insert statements are built once in the constructor from the inherited generators.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NuPngPaymentDAO  extends AbstractDao{

	static final String TABLE_NAME = "PNGPAYMENT_NU";
    
    /**
     * isSelect and delete bind year, period and code in this order; setStatement binds SEL first
     * and then these.
     */
    private final String[][] PK_FIELDS={
            {"YEAR_","integer"},
            {"PERIOD","integer"},
            {"NUCODE","varchar(20)"},
    };
    
    private final String[][] FIELDS={
            {"SEL","smallint"},
    };
    
    private String selectSql;
    private String updateSql;
    private String insertSql;
    
    private String selectSelSql = getSelectAllSql()+
    		" where YEAR_=? and PERIOD=? and SEL=1";
    
    /**
     * Builds the statements once so that each call only binds values.
     */
    public NuPngPaymentDAO(){
        selectSql=getSelectSql();
        updateSql=getUpdateSql();
        insertSql=getInsSql();
    }
    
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
     * Codes come back in database order, and the list is empty when nothing is selected for that
     * year and period.
     */
    public List<String> getSelectedList(int year, int period) throws DaoException {
    	List<String> ret = new ArrayList<String>();
    	try{
			PreparedStatement ps=prepareStatement(selectSelSql);
	        try{
	        	ps.setInt(1, year);
	        	ps.setInt(2, period);
	            ResultSet rs=executeQuery(ps);
	            try{
	                while(rs.next())
	                	ret.add(rs.getString("NUCODE"));
	            }finally{
	                rs.close();
	            }
	        }finally{
	            ps.close();
	        }
		}catch(SQLException e){
			throw new DaoException(e);
		}
    	return ret;
    }
    
    public boolean isSelect(String nuCode, int year, int period) throws DaoException{
    	try{
			PreparedStatement ps=prepareStatement(selectSql);
	        try{
	        	ps.setInt(1, year);
	        	ps.setInt(2, period);
	            ps.setString(3, nuCode);
	            ResultSet rs=executeQuery(ps);
	            try{
	                if(rs.next())
	                	return rs.getBoolean("SEL");
	            }finally{
	                rs.close();
	            }
	        }finally{
	            ps.close();
	        }
		}catch(SQLException e){
			throw new DaoException(e);
		}
		return false;
    }
    
    public void setSelect(String nuCode, int year, int period, boolean isSelect) throws DaoException{
    	update(nuCode, year, period, isSelect);
    }
    
    /**
     * For a code with no row yet, the update changes 0 rows, so the insert runs and then the
     * commit. On SQLException it rolls back; insert does its own rollback and throws DaoException,
     * which this catch does not handle again.
     */
    private void update(String nuCode,int year, int period, boolean isSelect) throws DaoException{
        try{
            PreparedStatement ps = prepareStatement(updateSql);
            try{
                setStatement(nuCode, year, period, isSelect, ps);
                if(executeUpdate(ps)<1)
                    insert(nuCode, year, period, isSelect);
                commit();
            }finally{
                ps.close();
            }
        }catch(SQLException e){
            rollback();
            throw new DaoException(e);
        }
    }
    
    private void insert(String nuCode, int year, int period, boolean isSelect) throws DaoException{
        try{
            PreparedStatement ps = prepareStatement(insertSql);
            try{
            	setStatement(nuCode, year, period, isSelect, ps);
                execute(ps);
            }finally{
                ps.close();
            }
        }catch(SQLException e){
            rollback();
            throw new DaoException(e);
        }
    }
    
    /**
     * Binds year, period and code to the inherited delete statement; this method does not commit.
     */
    public void delete(String nuCode, int year, int period) throws DaoException {
        	try{
                PreparedStatement ps = prepareStatement(getDeleteSql());
                try{
                    ps.setInt(1,year);
                    ps.setInt(2,period);
                    ps.setString(3,nuCode);
                    execute(ps);
                }finally{
                    ps.close();
                }
            }catch(SQLException e){
                throw new DaoException(e);
            }
    }
    
    private void setStatement(String nuCode, int year, int period, boolean isSelect, PreparedStatement ps) throws SQLException{
    	ps.setBoolean(1, isSelect);
        ps.setInt(2, year);
        ps.setInt(3, period);
        ps.setString(4, nuCode);
    }
    
    /**
     * Удалить все отметки для nuCode
     */
    public void delete(String nuCode) throws DaoException {
        // Covers every year and period for the code.
        try{
            PreparedStatement ps  = prepareStatement("delete from "+getTableName()+
            " where NUCODE=?");
            try{
                ps.setString(1, nuCode);
                executeUpdate(ps);
            }finally{
                ps.close();
            }
        }catch(SQLException e){
            throw new DaoException(e);
        }
    }
    
    /**
     * Renames the code in every row; any exception is wrapped in WeldalinException.
     */
    public void changeNuCode(String oldnuCode, String newnuCode) throws WeldalinException {
		try {
			PreparedStatement ps = prepareStatement("update "+getTableName()+" set NUCODE=? where NUCODE=?");
		    try
		    {
		    	ps.setString(1, newnuCode);
		    	ps.setString(2, oldnuCode);
		    	executeUpdate(ps);
		    }
		    finally
		    {
		      ps.close();
		    }
		}catch(Exception e) {
			throw new WeldalinException(e);
		}
	}
    

	
}
