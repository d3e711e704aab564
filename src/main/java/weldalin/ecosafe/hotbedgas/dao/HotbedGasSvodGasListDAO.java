/*
 * Reads gas rows from HG_SVOD_GAS for one document and node index, combining shared rows with KODP
 * '0' and, when a user code is given, that user's own rows. getGasList turns the rows into PGGas
 * objects with an edit flag, while getGasNodes adds the gas IDs straight into a SvodNode. Both
 * build the same SQL and add the OR placeholder only for a non-empty user code. Query failures are
 * printed and leave whatever was collected so far.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.HotbedGasControllerLocal;
import weldalin.ecosafe.hotbedgas.PGGas;
import weldalin.ecosafe.hotbedgas.SvodNode;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(HotbedGasController.class)
@Local(HotbedGasControllerLocal.class)
public class HotbedGasSvodGasListDAO extends AbstractDao {

    private final static String TABLE_NAME = "HG_SVOD_GAS";

    /**
     * The four key columns are all the columns this DAO knows, since FIELDS is empty.
     */
    private static final String[][] PK_FIELDS = {
       { "DOCID", "NUMERIC(10,0)" },
       { "PIND", "INTEGER" },
       { "GASID", "INTEGER" },
       { "KODP", "TPREDPR" }
    };

    private static final String[][] FIELDS =
    {
        
    };
    
    @Override
    protected String[][] getFieldsList()
    {
        return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList()
    {
        return PK_FIELDS;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
	
	/**
	 * With nuCode null or "" the filter is DOCID=? and PIND=? and KODP='0' with two parameters;
	 * with nuCode "A1" it becomes (KODP='0' OR KODP=?) with "A1" as the third. No rows or a
	 * failure give an empty list, never null.
	 */
	public List<PGGas> getGasList(String docId, String nuCode, int pind) {
		List<PGGas> result = new ArrayList<>();
		String sql = this.getSelectAllSql();
		sql +=" where DOCID=? and PIND=?";
		if(nuCode == null || "".equals(nuCode))
			sql += " and KODP='0'";
		else
			sql += " and (KODP='0' OR KODP=?)";
		try {
			PreparedStatement selectStatement = prepareStatement(sql);
			try {
				selectStatement.setString(1, docId);
				selectStatement.setInt(2, pind);
				// Uses the same null-or-empty test that added the third placeholder; the two must
				// change together or the parameter count will not match.
				if(!(nuCode == null || "".equals(nuCode)))
					selectStatement.setString(3, nuCode);
				ResultSet rs = executeQuery(selectStatement);
				while(rs.next()) {
					PGGas gas = new PGGas(rs.getInt("GASID"));
					// A gas is editable only when it is one of the user's own rows, that is when
					// KODP equals a non-empty nuCode; shared rows are not editable.
					gas.setEdit(!(nuCode == null || "".equals(nuCode)) && nuCode.equals(rs.getString("KODP")));
					result.add(gas);
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same query as getGasList, with the node's index as PIND; gas IDs are added to the given node
	 * instead of being returned.
	 */
	public void getGasNodes(String docId, String nuCode, SvodNode node) {
		String sql = this.getSelectAllSql();
		sql +=" where DOCID=? and PIND=?";
		if(nuCode == null || "".equals(nuCode))
			sql += " and KODP='0'";
		else
			sql += " and (KODP='0' OR KODP=?)";
		try {
			PreparedStatement selectStatement = prepareStatement(sql);
			try {
				selectStatement.setString(1, docId);
				selectStatement.setInt(2, node.getIndex());
				if(!(nuCode == null || "".equals(nuCode)))
					selectStatement.setString(3, nuCode);
				ResultSet rs = executeQuery(selectStatement);
				while(rs.next()) {
					node.addGas(rs.getInt("GASID"));
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		
	}

}
