/*
 * Builds the attribute group tree from NU_ATTR_LIST into a NuAttrItem, lazily on the first getList
 * call, and then keeps it in the instance. Loading starts from rows with no PARID and, for each
 * row, queries and adds that row's children. Rows with negative TYPE are skipped, and siblings are
 * ordered by IND, then ID. find looks an ID up in the cached tree and turns any load failure into
 * a printed trace and null.
 */
package weldalin.natureuser.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.natureuser.NuAttrItem;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NatureAttributeGroupDAO extends AbstractDao {
    
    static final String TABLE_NAME = "NU_ATTR_LIST";
    
    private static final String[][] PK_FIELDS = new String[][] { { "ID",
            "TINTEGER" }, };
    
    private static final String[][] FIELDS = new String[][] {
            { "TYPE", "TINTEGER" }, { "NAME", "TCHAR500" }, { "PARID", "TINTEGER" },
            { "SQL", "TCHAR250" }, { "SELTYPE", "TINTEGER" },{"FIELDNAME","TCHAR20"},
            {"COLOR","TCHAR50"},{"FONTCOLOR","TCHAR50"},{"NOT_COLOR","TINTEGER"}, {"GRP","TINTEGER"},
            {"KLNAME", "TCHAR50"},  {"TABLENAME", "TCHAR30"}, {"IND","TSMALL"}};
    
    /**
     * Null until the first getList; each DAO instance holds its own tree.
     */
    private NuAttrItem nuAttr;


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

    private void load() throws DaoException {
        try {
            // Roots only; their descendants are pulled in by loadChild.
            final PreparedStatement selectStatement = prepareStatement("select * from "+TABLE_NAME+" where PARID is null and (type>=0) order by IND,ID");
            try{
                loadChild(selectStatement);
            }finally{
                selectStatement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    private void loadChild(PreparedStatement selectStatement) throws SQLException, DaoException{
        try {
            final ResultSet rs = executeQuery(selectStatement);
            try {
                while (rs.next()) {
                    
                    // getInt returns 0 for a NULL PARID, so root rows are added with parent 0.
                    nuAttr.add(rs.getInt("ID"), rs.getString("NAME"), rs.getInt("TYPE"), rs.getInt("PARID"), rs.getString("SQL"),
                            rs.getString("FIELDNAME"), rs.getInt("TYPE"), rs.getInt("SELTYPE"),
                            rs.getString("KLNAME"), rs.getString("TABLENAME"));
                                      
                    // One query per row, recursing depth-first, so a parent is added before its
                    // children. A PARID cycle would recurse without end. Each child statement is
                    // closed once its subtree is loaded.
                    PreparedStatement childStatement = prepareStatement("select * from "+TABLE_NAME+
                            " where PARID ="+rs.getString("ID")+" and (type>=0) ORDER by IND,ID");                            
                    try{
                        loadChild(childStatement);
                    }finally{
                        childStatement.close();
                    }
                    
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        
    }
    
    
    public NuAttrItem getList() throws DaoException {
        // The item is assigned before load runs, so if loading fails part way, a later call
        // returns the partly filled tree without reloading.
        if (nuAttr == null) {
            nuAttr = new NuAttrItem();
            load();
        }
        return nuAttr;
    }
    public NuAttrItem find(int id) {
       try {
        // Triggers the load on first use.
        return getList().find(id);
    } catch (DaoException e) {
        e.printStackTrace();
        return null;
    }
    }
}
