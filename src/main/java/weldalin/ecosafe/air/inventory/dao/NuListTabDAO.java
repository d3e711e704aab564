/*
 * Configures a list table from a parameter map and builds the SQL text for reading, deleting and
 * saving its entries once, in the constructor. The map supplies the table (TABLEBIRD), the code
 * column (BIRDFAC), an optional user column (BIRDUFIELD) and an optional flag column (BIRDFIELD).
 * The statement binders fill the user value from the principal name or the host name, depending on
 * the select store mode. getSelectController runs the select query to collect the stored codes and
 * hands them to updateData.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NuListTabDAO extends NuInvListDAO {

	private static final Logger log = LoggerFactory.getLogger(NuInvListDAO.class);

	private static final String TABLE_NAME_INDEX = "TABLEBIRD";
	
	private static final String NU_ID_INDEX = "BIRDFAC";
	
	private static final String FLAG_INDEX = "BIRDFIELD";
	
	private static final String USERNAME_INDEX = "BIRDUFIELD";

	private List<String> birdTable;
	
	/**
	 * Primary key columns as name/type pairs with only the name slot [i][0] filled: index 0 is the
	 * code column, index 1 (when present) the user column; null when BIRDFAC is absent, so
	 * getPkFieldsList then falls back to the parent's list.
	 */
	private String[][] pk_fields = null;

	/**
	 * At most one flag column, name only; null without BIRDFIELD, so getFieldsList then falls back
	 * to the parent's list.
	 */
	private String[][] fields = null;

	private String tableName;

	private String selectSql = "";

	private String deleteSql = "";

	private String insertSql = "";

	private String modifySql = "";

	public NuListTabDAO(Map<String,String> params, InventoryController ctrl) {
		super(ctrl,1,0);
				
		this.tableName = params.get(TABLE_NAME_INDEX);

		// A user column is taken only together with the code column; BIRDUFIELD on its own leaves
		// pk_fields null.
		if(params.containsKey(NU_ID_INDEX)) {
			if(params.containsKey(USERNAME_INDEX)) {
				this.pk_fields = new String[2][2];
				this.pk_fields[1][0] = params.get(USERNAME_INDEX);
			} else {
				this.pk_fields = new String[1][2];				
			}
			this.pk_fields[0][0] = params.get(NU_ID_INDEX);
		}
		if(params.containsKey(FLAG_INDEX)) {
			this.fields = new String[1][2];
			this.fields[0][0] = params.get(FLAG_INDEX);
		}
		
			
		if(this.pk_fields.length > 0) 
			this.selectSelSql = "SELECT "+this.pk_fields[0][0]+" FROM "+tableName+
				((this.pk_fields.length > 1) ? " WHERE "+this.pk_fields[1][0]+"=?" : "") ;		

		// With TABLEBIRD=T, BIRDFAC=C and BIRDUFIELD=U this gives SELECT C FROM T WHERE U=?, so
		// only rows for the current user are read; without U it reads every code in T.
		if(this.pk_fields.length > 0) 
			this.selectSql = "SELECT "+this.pk_fields[0][0]+" FROM "+tableName+
				((this.pk_fields.length > 1) ? " WHERE "+this.pk_fields[1][0]+"=?" : "") ;		
		
		// The same example gives DELETE FROM T where C=?  AND U=?, with the code bound first and
		// the user second.
		if(this.pk_fields.length > 0) 
			this.deleteSql = "DELETE FROM " + this.tableName + " where "+this.pk_fields[0][0]+"=? "+
				((this.pk_fields.length > 1) ? " AND "+this.pk_fields[1][0]+"=?" : "") ;
		// Adding BIRDFIELD=F gives INSERT INTO T(C , U , F) VALUES (? , ? , ?); the placeholder
		// order code, user, flag is the order setSaveStatement binds.
		if(this.pk_fields.length > 0) 
			this.insertSql = "INSERT INTO "+this.tableName+"("+this.pk_fields[0][0]
					+((this.pk_fields.length > 1) ? ((this.pk_fields.length > 1) ? " , "+this.pk_fields[1][0] : "") : "")+
					((this.fields != null && this.fields.length > 0) ? " , "+this.fields[0][0] : "") +
						") VALUES (?"+
					((this.pk_fields.length > 1) ? ((this.pk_fields.length > 1) ? " , ?" : "") : "") + 
					((this.fields != null && this.fields.length > 0) ? " , ?" : "") + ")";
		
		// Same column list and placeholders as the insert, in the UPDATE OR INSERT form.
		if(this.pk_fields.length > 0) 
			this.modifySql = 
				"UPDATE OR INSERT INTO "+this.tableName+"("+this.pk_fields[0][0]+
					((this.pk_fields.length > 1) ? " , "+this.pk_fields[1][0] : "") +
					((this.fields != null && this.fields.length > 0) ? " , "+this.fields[0][0] : "") +
							") VALUES (?"+
					((this.pk_fields.length > 1) ? " , ?" : "") + 
					((this.fields != null && this.fields.length > 0) ? " , ?" : "")  + ")" ;
		
	}

	protected boolean createIfNotExists() {
		return true;
	}

	@Override
	protected String getTableName() {
		// A null or empty TABLEBIRD value falls back to the parent's table name.
		return ((this.tableName == null) || "".equals(this.tableName)) ? super.getTableName() : this.tableName;

	}

	@Override
	protected String[][] getPkFieldsList() {
		return (this.pk_fields == null) ? super.getPkFieldsList() : this.pk_fields;
	}

	@Override
	protected String[][] getFieldsList() {
		return (this.fields == null) ? super.getFieldsList() : this.fields;
	}

	protected String getSelectSql() {
		return this.selectSql;
	}

	protected String getDeleteSql() {
		return this.deleteSql;
	}

	protected String getInsSql() {
		return this.insertSql;
	}

	/**
	 * @return the modifySql
	 */
	public String getUpdateInsertSql() {				
		return this.modifySql;
	}

	/**
	 * Binds parameter 1 of the select query: mode 0 binds the principal name, mode 2 the host
	 * name, and any other mode binds nothing.
	 */
	protected void setStatement(PreparedStatement stat) throws SQLException {
		switch (getSelectStoreMode()) {
			case 0:
	    		stat.setString(1, trunc(getPrincipalName(),20));
				break;
			case 2:
	    		stat.setString(1, trunc(getHostName(),20));
				break;
		}
	}
    
    private String trunc(String s, int size){
    	if(s.length() > 20) 
    		s = s.substring(0, 19);
    	return s;
    }

    /**
     * Fills the save statement in the insert column order: the code at 1, then the user value at 2
     * when a user column exists, then the flag at the next free index.
     */
    protected void setSaveStatement(String parentCode, String nuCode, String region, int year, PreparedStatement stat) throws SQLException {
    	stat.setString(1, nuCode);
    	int idx = 2;
    	if (this.pk_fields.length > 1) {
		switch (getSelectStoreMode()) {
			case 0:
	    		stat.setString(idx, trunc(getPrincipalName(),20));
				break;
			case 2:
	    		stat.setString(idx, trunc(getHostName(),20));
				break;
		}
			idx++;
    	}
		// The flag index follows the user column when one is configured; without a flag column
		// the statement has no flag placeholder.
		if (this.fields != null && this.fields.length > 0)
			stat.setInt(idx,1);	    
    }
    
	@Override
	public SelectController getSelectController(String nuCode,String region,int year,int period) {
		// Starts from the parent's controller for this code and region and switches it to
		// leaf-node checking before the stored codes are applied.
		SelectController selectController = super.getSelectController(nuCode, region);
		selectController.setSelectNodeMode(SelectController.LEAF_NODE_CHECK);
		selectController.getParentCode();
	    List<String> selNu = new ArrayList<String>();
		
	    try {
			PreparedStatement stat = prepareStatement(this.selectSelSql);
			try {
				// The user placeholder exists only when a user column is configured, so nothing is
				// bound otherwise; the mode choice is the same as in setStatement.
				if (this.pk_fields.length > 1) {
					switch (getSelectStoreMode()) {
						case 0:
				    		stat.setString(1, trunc(getPrincipalName(),20));
							break;
						case 2:
				    		stat.setString(1, trunc(getHostName(),20));
							break;
					}
				}
				ResultSet rs = executeQuery(stat);
				try {
					while (rs.next())
						selNu.add(rs.getString(this.pk_fields[0][0]));
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	        
	    updateData(selectController, year, period, region, selNu);
	    
		return selectController;
	}

}
