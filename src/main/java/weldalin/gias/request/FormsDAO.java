/*
 * Reads the LISTFORM table, whose key is TASK plus ID, and builds Form objects for one task and
 * block. The overridden getters give the base class its table and columns. executeScript runs the
 * listform.sql classpath resource through DAOFactory on this DAO's connection.
 */
package weldalin.gias.request;

import weldalin.common.FormInfo;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.gias.Form;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FormsDAO extends AbstractDao {
    private final String TABLE_NAME = "LISTFORM";
	
    private final String[][] PK_FIELDS = new String[][] {
            {"TASK", "SMALLINT"},
            {"ID", "NUMERIC(15)"}
        };

    private final String[][] FIELDS = new String[][] {
            {"NAME", "VARCHAR(110)"},
            {"DLL", "VARCHAR(250)"},
            {"PRGID", "NUMERIC(15)"},
            {"DELPRGID", "INTEGER"},
            {"ORD", "SMALLINT"},
            {"NAMEGR", "VARCHAR(100)"},
            {"BLOCK", "SMALLINT"}
        };

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }
    
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    protected void executeScript() throws DaoException {
    	URL url = getClass().getResource("/weldalin/gias/request/listform.sql");
		DAOFactory.execScript(getConnection(), url, null);
    }

    public List<FormInfo> getList(int task, int block) throws DaoException {
        List<FormInfo> list = new ArrayList<>();
        
        // Rows with TASK=0 are returned for every task, along with those matching the given task;
        // results are sorted by ORD.
        String sql = getSelectAllSql() + " WHERE (TASK=0 OR TASK=?) AND BLOCK=? ORDER BY ORD"; 
            
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {        	
	            statement.setInt(1, task);
				statement.setInt(2, block);

				ResultSet rs = executeQuery(statement);
	            while (rs.next()) {
	                // ORD and BLOCK are used only in the query and are not copied into the Form. A
	                // NULL PRGID or DELPRGID reads as 0, as JDBC getInt does.
	                Form form = new Form(rs.getLong("ID"), rs.getString("NAME")); 
	                form.setDll(rs.getString("DLL"));
	                form.setPrgid(rs.getInt("PRGID"));
	                form.setDelPrgid(rs.getInt("DELPRGID"));                
	                form.setNamegr(rs.getString("NAMEGR"));
	                                    
	                list.add(form);                                               
	            }
			    return list;
            } finally {
                statement.close();
            }
		} catch (SQLException e) {
			// Any SQLException from binding, executing or reading leaves as a DaoException, after
			// the finally block has closed the statement.
			throw new DaoException(e);
		}
    }
}
