/*
 * Reads the PAYMENT_KIND rows into a map of NuAttr keyed and ordered by ID, and writes single rows
 * back through update. Every getList and find call reloads the whole table, so results reflect the
 * database at that moment. When the table holds no rows, load runs the attrlist.sql script,
 * commits and queries again, so the first read seeds default data. Colors are parsed with
 * Utils.stringToColor on read and written as a BGR integer in decimal text.
 */
package weldalin.natureuser.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.natureuser.NuAttr;

import and.dbcomp.dao.DaoException;
import and.swing.Utils;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NuAttrListDAO extends AbstractDao {

	    private static final String TABLE_NAME = "PAYMENT_KIND";
	    
	    private static final String[][] PK_FIELDS = new String[][] { { "ID",
	            "integer" }, };
	    
	    private static final String[][] FIELDS = new String[][] {
	            { "NAME", "varchar(50)" }, {"GRP", "integer"}, {"COLOR","VARCHAR(50)"}};
	    
	    /**
	     * Replaced by a fresh TreeMap on every load, so deleted rows do not linger.
	     */
	    private Map<Integer, NuAttr> map = null;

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
	        map = new TreeMap<Integer, NuAttr>();
	        try {
	            final PreparedStatement selectStatement = prepareStatement(getSelectAllSql());
	            try{
	                rsToMap(selectStatement);
	                // If seeding fails, loadData only rolls back and prints, and the second query
	                // runs anyway.
	                if(map.size() == 0) { // no data!
	                    loadData();
	                    rsToMap(selectStatement);
	                }   
	            }finally{
	                selectStatement.close();
	            }
	        } catch (SQLException e) {
	            throw new DaoException(e);
	        }
	    }
	    
	    private void rsToMap(PreparedStatement selectStatement) throws SQLException{	

            final ResultSet rs = executeQuery(selectStatement);		  
            try {
                while (rs.next()) {
                    final NuAttr na = new NuAttr(rs.getInt("ID"), rs.getString("NAME"),rs.getInt("GRP"));
                    // A null or empty COLOR, or one that stringToColor cannot parse, leaves
                    // setColor uncalled.
                    String colorText = rs.getString("COLOR"); 


                    if(colorText!=null && colorText.length()>0){
                        try{
                            na.setColor(Utils.stringToColor(colorText));                    
                        }catch(Exception e){                        
                        }
                    }

                    // ID is the primary key, so each row gets its own entry.
                    map.put(na.getId(), na);
                }
            } finally {
                rs.close();
            }
	    }
	    
	    public List<NuAttr> getList() throws DaoException {

	        load();
	        // A copy in ascending ID order; changing it does not touch the map.
	        return new ArrayList<NuAttr>(map.values());
	    }
	    
	    public NuAttr find(int id){
	        try {
	            load();
	            // An unknown ID or a failed load yields null.
	            return map.get(id);
	        } catch (DaoException e) {
	            e.printStackTrace();
	            return null;
	        }
	    }
	    
	    public void update(NuAttr attr) throws DaoException{	        
	        try {
                PreparedStatement stat = prepareStatement(getUpdateSql());
                try{
    	            // The parameter order assumes the update sets NAME, GRP and COLOR and matches
    	            // ID last.
    	            stat.setString(1, attr.getName());
                    stat.setInt(2, attr.getGroup());
    	            if(attr.getColor()!=null){
    	                // stored as BGR: blue in the high byte, red in the low byte
    	                int bgr = (attr.getColor().getBlue() << 16) | (attr.getColor().getGreen() << 8) | attr.getColor().getRed();   
    	                // For red 0x12, green 0x34 and blue 0x56, the stored text is 5649426,
    	                // which is 0x563412.
    	                stat.setString(3, bgr+"");    	                
    	            }else{
    	                // A NULL COLOR is skipped by rsToMap on the next load.
    	                stat.setString(3, null);    	                
    	            }
    	            stat.setInt(4, attr.getId());    	            
    	            execute(stat);
    	            commit();
	            }finally{
	                stat.close();
	            }
	        } catch (SQLException e) {
                rollback();
                throw new DaoException(e);
            }	        	        
	    }	   
	    
	    
	    private void loadData(){
            try {
                    // Failures here are rolled back and printed but not rethrown, so load carries
                    // on.
                    executeScript();
                    commit();
            } catch (SQLException e) {
                 rollback();
                 e.printStackTrace();
            } catch (DaoException e) {
                rollback();
                e.printStackTrace();
            }   	        
	    }
	    
	    @Override
	    protected URL getScriptUrl(){
	        // Relative name, resolved by Class.getResource against this class's package.
	        return getClass().getResource("attrlist.sql");	        
	    }
}
