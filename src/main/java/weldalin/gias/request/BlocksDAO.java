/*
 * Reads the list of blocks from the LISTBLOCKS table, where each row has a SMALLINT BLOCK key and
 * a NAME. The table name and column lists are returned to the AbstractDao hooks. getList takes the
 * base class's select-all SQL, sorts it by key and maps each row to a Block. executeScript runs a
 * bundled SQL resource on the DAO's connection.
 */
package weldalin.gias.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.gias.Block;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** DAO класс для таблицы блоков (Таблица LISTBLOCKS) **/
public class BlocksDAO extends AbstractDao {
	final private String TABLE_NAME = "LISTBLOCKS";
	// Последовательность полей первичного ключа
	final private String[][] PK_FIELDS = { 
			{"BLOCK","SMALLINT"} 
		};
	// Последовательность остальных полей
	final private String[][] FIELDS = {
			{"NAME","VARCHAR(50)"}			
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

	
	protected void executeScript() throws DaoException {
		URL scriptUrl = this.getClass().getResource("/weldalin/gias/request/listblocks.sql");
		DAOFactory.execScript(getConnection(), scriptUrl, null);
	}
	

	public List<Block> getList() throws DaoException {
		List<Block> list = new ArrayList<Block>();
        // Sorting by the key returns blocks in ascending block number, for example 1, 2, 5.
        String query = this.getSelectAllSql() + " ORDER BY BLOCK";
		try {
		     PreparedStatement pstmt = prepareStatement(query);
		     try {
		          ResultSet rs = executeQuery(pstmt);
		          while (rs.next()) {
		        	  list.add(new Block(rs.getInt("BLOCK"), rs.getString("NAME")));
		          }
		     } finally {
		          // The statement is closed in finally, so it is released even if reading a row
		          // throws.
		          pstmt.close();
		     }
		 } catch (SQLException e) {
		     // Any SQLException is wrapped in DaoException, so callers handle one exception type;
		     // an empty table gives an empty list.
		     throw new DaoException(e);
		 }
		 return list;
	}

}
