/*
 * Keeps a saved selection of nature user codes and reports which codes already have data. Two
 * constructor flags pick the storage. With utAll, rows sit in WASTE_FACTORYLIST keyed by KODP and
 * the host user. Otherwise they sit in the individual table (INVENTORY_NU unless overridden),
 * keyed by a parent slot, region, year and code; the parent slot holds the parent code, the
 * principal name or the host name, depending on the select-store mode. The constructor builds the
 * SQL texts from these flags, and subclasses supply the data-check query and its binding. update
 * writes back the codes a SelectController marks dirty, then commits once.
 */
package weldalin.natureuser.request;

import weldalin.common.DirtyMarker;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NuDataListDAO extends AbstractDao {
    private static final Logger log = LoggerFactory.getLogger(NuDataListDAO.class);

    /**
     * Select-store modes decide what fills the PARENTNU slot: smUser the principal name, smParent
     * the caller's parent code, smComputer the host name. They matter only when useTable is not
     * utAll.
     */
    public static final int smUser = 0;
    public static final int smParent = 1;
    public static final int smComputer = 2;
    
    /**
     * utAll switches every schema, table and binding method to the WASTE_FACTORYLIST layout; any
     * other value uses the individual layout.
     */
    public static final int utIndividual = 0;
    public static final int utAll = 1;
    
    /**
     * These initial values are overwritten by the two-argument constructor, which every
     * constructor reaches; the no-argument one passes utIndividual with smParent.
     */
    int storeSelectMode = smUser;

    int useTable = utAll;
    
    public int getUseTable() {
    	return useTable;
    }
    
    public int getSelectStoreMode() {
    	return storeSelectMode;
    }
    
    public NuDataListDAO() {
    	this(utIndividual, smParent);
    }

    /**
     * The flags are assigned first because getTableName, getPkFieldsList and getFieldsList read
     * them, and the selection query below is built from getTableName. With utAll, that query takes
     * one parameter, the host user. In smParent it takes PARENTNU, REGION and YEAR_, and in the
     * other two modes PARENTNU alone, matching what setStatement binds for each case.
     */
    public NuDataListDAO(int useTable, int selectStoreMode) {
    	this.useTable = useTable;
    	storeSelectMode = selectStoreMode;
        createIfNotExists();
        selectSql = getSelectSql();
        deleteSql = getDeleteSql();
        insertSql = getInsSql();
        modifySql = getUpdateInsertSql();
        if (getUseTable()==utAll) {
        	selectSelSql = "select KODP NUCODE from "+getTableName()+" where COMPUTER=?";
        } else {
	        switch (getSelectStoreMode()) {
	        case smUser:
	            selectSelSql = getSelectAllSql() + " where PARENTNU=?";
	            break;
	        case smParent:
	            selectSelSql = getSelectAllSql() + " where PARENTNU=? and REGION=? and YEAR_=?";
	            break;
	        case smComputer:
	            selectSelSql = getSelectAllSql() + " where PARENTNU=?";
	            break;
	        }
        }
    }
 
    /**
     * Individual-layout key, in the order setSaveStatement binds its four parameters: parent slot,
     * region, year, code.
     */
    private final String[][] PK_FIELDS = {
            { "PARENTNU", "varchar(20)" },
            { "REGION", "varchar(20)" },
            { "YEAR_", "integer" },
            { "NUCODE", "varchar(20)" } };
    
    /**
     * Waste-layout key. setSaveStatement binds KODP first and COMPUTER second; FIELDS adds FLAG as
     * an optional third parameter.
     */
    private final String[][] WASTE_PK_FIELDS = {
            { "KODP", "TPREDPR" }, //предприятие
            { "COMPUTER", "TCHAR250"} };
    
    private final String[][] FIELDS = {{ "FLAG", "TINTEGER" }};

    static final String TABLE_NAME = "INVENTORY_NU";
    
    static final String WASTE_TABLE_NAME = "WASTE_FACTORYLIST";
    
    protected String[][] getPkFieldsList() {
        if (getUseTable()==utAll)
        	return WASTE_PK_FIELDS;
        else
            return PK_FIELDS;
    }

    /**
     * The individual layout has no non-key columns, so setSaveStatement binds only the four key
     * values there.
     */
    protected String[][] getFieldsList() {
        if (getUseTable()==utAll)
        	return FIELDS;
        else
        	return new String[][] {};
    }

    protected String getTableName() {
        if (getUseTable()==utAll)
        	return WASTE_TABLE_NAME;
        else
        	return getIndividualTableName();
    }

    /**
     * Subclasses can override this to point the individual layout at another table; the waste
     * table name is fixed.
     */
    protected String getIndividualTableName() {
    	return TABLE_NAME;
    }
    
    protected String selectSql;
    protected String deleteSql;
    protected String insertSql;
    protected String selectSelSql;
    protected String modifySql;
    
    public abstract SelectController getSelectController(String nuCode,String rCode,int year,int period);
    
    /**
     * Starts from the two-argument controller with its config list, switches it to leaf-node
     * checking, then lets updateData fill it. The base updateData does nothing, so without an
     * override year, period and selNu have no effect.
     */
    public SelectController getSelectController(String nuCode,String rCode,int year,int period,List<String> selNu) {
    	SelectController selectController = getSelectController(nuCode, rCode);
    	selectController.setSelectNodeMode(SelectController.LEAF_NODE_CHECK);
    	updateData(selectController, year, period, rCode, selNu);
        return selectController;
    }
    
    public SelectController getSelectController(TaskParams params) {
    	return getSelectController(params.getNuCode(), params.getRegionCode(), params.getYear(), params.getPeriod());
    }
 
    public SelectController getSelectController(TaskParams params, List<String> selNu) {
    	return getSelectController(params.getNuCode(), params.getRegionCode(), params.getYear(), params.getPeriod(), selNu);
    }
    
    /**
     * Every controller built here gets a new config list holding the same two entries.
     */
    public SelectController getSelectController(String nuCode,String rCode) {
        SelectController selectctl = new SelectController(nuCode, rCode);
        List<String> conf = new ArrayList<String>();
        conf.add("addresses");
        conf.add("reg");
        selectctl.setConfList(conf);
        return selectctl;
    }

    public abstract boolean updateData(Object data) throws DaoException;
    
    public void updateData(SelectController nuSelector,int year,int period,String rCode,List<String> selNu) {
    }
    
    /**
     * Cached result of getCheckDataList: null until first formed, then reused until
     * formDataExistsList runs again.
     */
    private List<String> dataExistsList;
    
    /**
     * Only the first call queries. Later calls ignore their year, period and region and test the
     * cached list. Example: a first call for year Y loads that year's codes, and a later call for
     * another year still answers from those codes.
     */
    public boolean checkDataExists(int year, int period, String nuCode, String rCode) {
    	if (dataExistsList==null)
    		formDataExistsList(year, period, nuCode, rCode);
    	return dataExistsList.contains(nuCode);
    }
    
    /**
     * Never queries, so before the list is formed every code reads as absent.
     */
    public boolean checkDataExists(String nuCode) {
    	if (dataExistsList!=null)
    		return dataExistsList.contains(nuCode);
    	else
    		return false;
    }
    
    /**
     * Replaces the cache unconditionally, which is how callers refresh it for new parameters.
     */
    public void formDataExistsList(int year, int period, String nuCode, String rCode) {
    	dataExistsList = getCheckDataList(new TaskParams(rCode, year, period, nuCode));
    }
    
    /**
     * Delegates unchanged to checkDataExists, so the region matters only as far as the subclass
     * check query and setStatement use it.
     */
    public boolean checkDataExistsIncludeReg(int year, int period, String nuCode, String rCode) {
    	return checkDataExists(year, period, nuCode, rCode);
    }
    
    /**
     * Returns the first column of each row of the subclass query, bound by setStatement. A null or
     * empty query gives an empty list without touching the database. A SQL or DAO error is
     * printed, and the rows read before it are returned.
     */
    public List<String> getCheckDataList(TaskParams params) {
    	List<String> list = new ArrayList<String>();
    	String sql = getCheckDataSQL();
    	if (sql==null || "".equals(sql))
    		return list;
    	try {
	    	PreparedStatement ps = prepareStatement(getCheckDataSQL());
	    	try {
	    		setStatement(params, ps);
	    		ResultSet rs = executeQuery(ps);
	    		try {
	    			while (rs.next()) {
	    				String code = rs.getString(1);
	    				list.add(code);
	    			}
	    		} finally {
	    			rs.close();
	    		}
	    	} finally {
	    		ps.close();
	    	}
    	} catch (SQLException | DaoException e) {
    		e.printStackTrace();
    	}
    	return list;
    }
    
    protected abstract String getCheckDataSQL();

    protected abstract void setStatement(TaskParams params, PreparedStatement ps) throws SQLException;
    
    /**
     * Only dirty codes are written: selected codes are upserted and unselected codes are deleted.
     * The dirty flag is reset for every code once the commit succeeds. Attached DirtyMarker data is saved too,
     * and everything is committed once at the end.
     */
    public boolean update(TaskParams params, SelectController nuSelector) {
        String parentCode = nuSelector.getParentCode();
        try {
            for (String nuCode : nuSelector.getAllCodeList()) {
                // A clean code is skipped entirely, so an unchanged selection costs no statement.
                if (nuSelector.isDirty(nuCode)) {
                    if (nuSelector.isSelected(nuCode)) {
                        insertupdate(parentCode, nuCode, params.getRegionCode(), params.getYear());
                    } else {
                        delete(parentCode, nuCode, params.getRegionCode(), params.getYear());
                    }
                }
                // Attached data is checked for every code, dirty or not, and saved through the
                // subclass's updateData(Object).
                if (nuSelector.getData(nuCode) instanceof DirtyMarker && ((DirtyMarker)nuSelector.getData(nuCode)).isDirty()) {
                    updateData(nuSelector.getData(nuCode));
                }
            }
            // Any failure above jumps to the catch, skipping both the commit and the flag reset.
            // false is then returned with the dirty flags intact, so a later call writes the same
            // codes again.
            commit();
            for (String nuCode : nuSelector.getAllCodeList()) {
                nuSelector.resetDirty(nuCode);
            }
            return true;
        } catch (DaoException|SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Runs the getUpdateInsertSql text with the same key binding as insert and delete. On a SQL
     * error it calls rollback before wrapping the exception in DaoException.
     */
    private void insertupdate(String parentCode, String nuCode, String rCode, int year) throws DaoException {
        try {
        	PreparedStatement ps = prepareStatement(getUpdateInsertSql());
        	try {
	        	setSaveStatement(parentCode, nuCode, rCode, year, ps);
	        	execute(ps);
        	} finally {
        		ps.close();
        	}
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    /**
     * update never calls this. It binds like insertupdate but runs the insertSql built in the
     * constructor.
     */
    protected void insert(String parentCode, String nuCode, String rCode, int year) throws DaoException {
        try {
            PreparedStatement ps = prepareStatement(insertSql);
            try {
                setSaveStatement(parentCode, nuCode, rCode, year, ps);
                execute(ps);
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    /**
     * In the waste layout this depends on the delete statement having two parameters, so that
     * setSaveStatement skips the FLAG value.
     */
    protected void delete(String parentCode, String nuCode, String rCode, int year) throws DaoException {
        try {
            PreparedStatement ps = prepareStatement(deleteSql);
            try {
                setSaveStatement(parentCode, nuCode, rCode, year, ps);
                execute(ps);
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    /**
     * Binds the selection query's parameters. rCode and year are used only in smParent, matching
     * the three placeholders of that mode's query. The principal and host names go through trunc
     * because PARENTNU is varchar(20).
     */
    protected void setStatement(String parentCode, String rCode, int year, PreparedStatement ps) throws SQLException {
        if (getUseTable()==utAll) {
        	ps.setString(1, getHostUser());
        } else {
	        switch (getSelectStoreMode()) {
	        case smUser:
	            ps.setString(1, trunc(getPrincipalName(),20));
	            break;
	        case smParent:
	            ps.setString(1, parentCode);
	            ps.setString(2, rCode);
	            ps.setInt(3, year);
	            break;
	        case smComputer:
	            ps.setString(1, trunc(getHostName(),20));
	            break;
	        }
        }
    }
    
    private String trunc(String str, int len) {
    	if (str.length()>20) {
    		return str.substring(0, 19);
    	}
    	return str;
    }

    /**
     * Binds a row key for insert, update-insert and delete. Example in smComputer with host name
     * H, region R, year Y and code C: the parameters become H, R, Y, C, matching PK_FIELDS order.
     */
    protected void setSaveStatement(String parentCode, String nuCode, String rCode, int year, PreparedStatement ps) throws SQLException {
        if (getUseTable()==utAll) {
        	ps.setString(1, nuCode);
        	ps.setString(2, getHostUser());
        	// Only statements with a third placeholder get FLAG, set to 1. Binding index 3 on a
        	// two-parameter statement would throw SQLException.
        	if (ps.getParameterMetaData().getParameterCount()>2) {
        		ps.setInt(3, 1);
        	}
        } else {
	        switch (getSelectStoreMode()) {
	        case smUser:
	            ps.setString(1, trunc(getPrincipalName(),20));
	            break;
	        case smParent:
	            ps.setString(1, parentCode);
	            break;
	        case smComputer:
	            ps.setString(1, trunc(getHostName(),20));
	            break;
	        }
	        ps.setString(2, rCode);
	        ps.setInt(3, year);
	        ps.setString(4, nuCode);
        }
    }
}
