/*
 * Reads the group rows of HG_SVODGROUP for one DOCID and turns each into either a
 * HotbedGasSvodLine or a SvodNode, carrying its IND, PARENT, names and GASLIST. For every row it
 * also asks a lazily created HotbedGasSvodGasListDAO for that row's gases, passing the same docId
 * and nuCode. Both readers print failures instead of throwing and return what was built so far.
 * The one-argument overloads pass an empty nuCode.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodLine;
import weldalin.ecosafe.hotbedgas.PGGas;
import weldalin.ecosafe.hotbedgas.SvodNode;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SvodGroupTableDAO extends AbstractDao {

    private static final String TABLE_NAME = "HG_SVODGROUP";

    private static final String[][] PK_FIELDS = {
        {"DOCID", "NUMERIC(10,0)"},
        {"IND", "TINTEGER"},};
    private static final String[][] FIELDS = {
        {"PARENT", "IND"},
        {"NAME", "TCHAR150"},
        {"POK_NAME", "TCHAR100"},        
        {"GASLIST", "TCHAR50"},
        {"METLIST", "TCHAR1000"},
    };
    /**
     * Created on first use by getGasListDAO and reused for the life of this object.
     */
    private HotbedGasSvodGasListDAO gasListDAO;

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

    public List<HotbedGasSvodLine> getGroupLines(String docId) {
        return getGroupLines(docId, "");
    }

    public List<HotbedGasSvodLine> getGroupLines(String docId, String nuCode) {
        List<HotbedGasSvodLine> data = new ArrayList<HotbedGasSvodLine>();
        try {
            PreparedStatement selectStatement = prepareStatement(new StringBuilder(getSelectAllSql()).append(" WHERE DOCID=?").toString());
            try {
                // A null or empty docId becomes "0", and that substitute is also what the gas
                // lookups below receive.
                if (docId == null || docId.length() == 0) {
                    docId = "0";
                }
                selectStatement.setString(1, docId);
                ResultSet rs = executeQuery(selectStatement);
                while (rs.next()) {
                    HotbedGasSvodLine line = new HotbedGasSvodLine();
                    line.setIndex(rs.getInt("IND"));
                    line.setParent(rs.getInt("PARENT"));
                    line.setName(rs.getString("NAME"));
                    line.setPokName(rs.getString("POK_NAME"));
                    line.setMetList(rs.getString("METLIST"));
                    line.setGasList(rs.getString("GASLIST"));

                    // One gas query runs per group row, keyed by docId, nuCode and the row's IND;
                    // its gases are appended after GASLIST has been set from the row.
                    List<PGGas> list = getGasListDAO().getGasList(docId, nuCode, line.getIndex());
                    line.getGasList().addAll(list);
                    
                    data.add(line);
                }
            } finally {
                selectStatement.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
        // Never null; lines read before a failure remain in the list.
        return data;
    }

    public List<SvodNode> getGroupNodes(String docId) {
        return getGroupNodes(docId, "");
    }

    public List<SvodNode> getGroupNodes(String docId, String nuCode) {
        List<SvodNode> data = new ArrayList<SvodNode>();
        try {
            PreparedStatement selectStatement = prepareStatement(new StringBuilder(getSelectAllSql()).append(" WHERE DOCID=?").toString());
            try {
                // The same "0" substitution applies here, for the select and for getGasNodes.
                if (docId == null || docId.length() == 0) {
                    docId = "0";
                }
                selectStatement.setString(1, docId);
                ResultSet rs = executeQuery(selectStatement);
                while (rs.next()) {
                    SvodNode node = new SvodNode();
                    node.setIndex(rs.getInt("IND"));
                    node.setParentIndex(rs.getInt("PARENT"));
                    node.setName(rs.getString("NAME"));
                    node.setPokName(rs.getString("POK_NAME"));
                    node.setGasList(rs.getString("GASLIST"));

                    //берем списко газов
                    getGasListDAO().getGasNodes(docId, nuCode, node);

                    // The node already holds its gases here, filled in place by getGasNodes.
                    data.add(node);
                }
            } finally {
                selectStatement.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
        // Never null; nodes built before a failure are kept.
        return data;
    }


    private HotbedGasSvodGasListDAO getGasListDAO() {
        if (gasListDAO == null) {
            gasListDAO = new HotbedGasSvodGasListDAO();
        }
        return gasListDAO;
    }

}
