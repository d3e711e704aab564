/*
 * Reads the MENDEL table into a list of PTM objects, one per row, built from the NUM, NAME, AM and
 * FORM columns. The field arrays describe the table to AbstractDao, which provides the select-all
 * SQL that getList extends.
 */
package weldalin.common.dao;

import weldalin.common.PTM;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MendeleevDAO extends AbstractDao {

	private final String TABLE_NAME = "MENDEL";

	private final String[][] PK_FIELDS = 
	{
		{"NUM","numeric(3,0)"}
	};
	
	private final String[][] FIELDS = 
    {
            {"NAME","varchar(15)"},
            {"AM","numeric(10,6)"},
            {"FORM","varchar(3)"}
    };
	
	protected String[][] getPkFieldsList() 
	{
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() 
	{
		return FIELDS;
	}

	@Override
	protected String getTableName() 
	{
		return TABLE_NAME;
	}
	
	public List<PTM> getList() throws DaoException
    {
        // Every row is added, so an empty table gives an empty list rather than null.
        List<PTM> list = new ArrayList<PTM>();
       
        // Sorts and reads by the key column NUM.
        String sql = getSelectAllSql() + " order by NUM";

        try
        {
        	PreparedStatement statement = prepareStatement(sql);
        	try{
        		ResultSet rs = executeQuery(statement);
        		
        		while (rs.next())
        		{
        			PTM item = new PTM(rs.getInt("NUM"), rs.getString("NAME"), rs.getDouble("AM"), rs.getString("FORM"));
        			list.add(item);
        		}
        		return list;
        	}finally{
        		statement.close();
        	}
        }
        catch (SQLException e)
        {
            // Any SQL error aborts the read and is rethrown as DaoException, so no partial list is
            // returned.
            throw new DaoException(e);
        }
       
    }

}
