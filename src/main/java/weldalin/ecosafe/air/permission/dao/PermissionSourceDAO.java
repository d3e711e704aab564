/*
 * Stores the emission sources of a permission in RAZRVBR_SOURCE, one row per source number under
 * the permission ID held in RAZR. getList(long) rebuilds PermissionSource objects from the rows,
 * and the overload taking a PermissionShort also attaches the permission's nature user, fetched
 * through NatureUserController. saveList replaces a permission's sources by calling remove and
 * then insert, and insert accepts both PermissionSource and EmissionSourceDetails items. Both
 * controllers are fetched lazily from the service locator and cached per instance.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionSource;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PermissionSourceDAO extends AbstractDao{
	static final String TABLE_NAME="RAZRVBR_SOURCE";
	
	private WorkshopController workshopController;
	private NatureUserController natureUserController;
	
    private static final String[][] PK_FIELDS = new String[][]{
        {"RAZR", "TID"}, {"NIZ", "TNIZ"}
    };

    private static final String[][] FIELDS = new String[][]{
        {"NKIZ", "VARCHAR(300)"},
        {"KIND", "INTEGER"}, // Kind.ordinal()
        {"WORKSHOP", "VARCHAR(250)"},
        {"FABRIC", "VARCHAR(250)"}
    };	
	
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
     * Both controller getters look the service up on first use and reuse it afterwards; a locator
     * failure propagates as ServiceLocatorException.
     */
    WorkshopController getWorkshopController()throws ServiceLocatorException{
        if(workshopController==null)
            workshopController = (WorkshopController) ServiceLocatorFactory.getLocator().getService(WorkshopController.class.getName());
        
        return workshopController;
    }
    
    public NatureUserController getNatureUserController()throws ServiceLocatorException{
        if(natureUserController==null)
            natureUserController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
        
        return natureUserController;
    }
    
    /**
     * permission.getNatureUser() must be non-null or a NullPointerException follows. The same
     * NatureUser instance is set on every source. If the locator fails, the error is only printed
     * and the sources come back without a nature user.
     */
    public List<EmissionSource> getList(PermissionShort permission)throws DaoException{
    	List<EmissionSource> result=getList(permission.getId()); 
    	try {
    		NatureUser nu=getNatureUserController().findNatureUser(permission.getNatureUser().getId());
			for (EmissionSource es : result) {
				es.setNatureUser(nu);
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * The table name is written literally, so this query reads RAZRVBR_SOURCE whatever
     * getTableName() returns.
     */
    private static final String selectSql="select RAZR, NIZ, NKIZ, KIND, WORKSHOP, FABRIC FROM RAZRVBR_SOURCE where RAZR=?";
    public List<EmissionSource> getList(long id)throws DaoException{
    	List<EmissionSource> result= new ArrayList<EmissionSource>();
    	try {
    		PreparedStatement statement=prepareStatement(selectSql);    		
    		try{
    			statement.setLong(1, id);
    			ResultSet rs=executeQuery(statement);
    			while(rs.next()){
    				PermissionSource es=new PermissionSource(rs.getInt("NIZ"), rs.getString("NKIZ"));
    				// KIND holds the enum ordinal, so reordering the EmissionSource.Kind constants
    				// changes the meaning of stored rows. A stored value outside the constants'
    				// range throws ArrayIndexOutOfBoundsException.
    				es.setKind(EmissionSource.Kind.values()[rs.getInt("KIND")]);  
    				es.setWorkshop(rs.getString("WORKSHOP"));
    				es.setFabricating(rs.getString("FABRIC"));
    				result.add(es);    				
    			}
    		}finally{
    			statement.close();
    		}
    	} catch (SQLException e) {
			throw new DaoException(e);
		}
    	return result;
    }
    
    private static final String deleteAllSql="delete from RAZRVBR_SOURCE where RAZR=?";
    /**
     * All rows for the id are deleted first, so the given list becomes the complete set of
     * sources, and passing null or an empty list leaves the permission with none.
     */
    public void saveList(long id,List<EmissionSource> list)throws DaoException{
    	remove(id);
    	insert(list, id);    	
	}
    
    public void remove(long id)throws DaoException{
    	try {
			PreparedStatement statement=prepareStatement(deleteAllSql);
			try{
				statement.setLong(1, id);
				executeUpdate(statement);
			}finally{
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
    }
    
    /**
     * A null list writes nothing. i restarts at 1 for each element, so the same six positions are
     * rebound in RAZR, NIZ, NKIZ, KIND, WORKSHOP, FABRIC order.
     */
    public void insert(List<EmissionSource> list,long id)throws DaoException{
		if(list==null)
			return;
		try{
			PreparedStatement statement=prepareStatement(getInsertSql());
			try{
				int i;				
				for(EmissionSource item:list){
					i=1;
					statement.setLong(i++, id);
					if(item instanceof PermissionSource){
						PermissionSource es=(PermissionSource)item;
						statement.setInt(i++, es.getNumber());
						statement.setString(i++, es.getName());
						statement.setInt(i++, es.getKind().ordinal());
						statement.setString(i++, es.getWorkshopName());
						statement.setString(i++, es.getFabricating());
					} else {
						// Any item that is not a PermissionSource is cast to
						// EmissionSourceDetails, so other EmissionSource types throw
						// ClassCastException. This branch stores the workshop's name, or an empty
						// string when there is no workshop, and always stores an empty FABRIC.
						EmissionSourceDetails es=(EmissionSourceDetails)item;
						statement.setInt(i++, es.getNumber());
						statement.setString(i++, es.getName());
						statement.setInt(i++, es.getKind().ordinal());
						statement.setString(i++, es.getWorkshop()!=null?es.getWorkshop().getName():"");
						statement.setString(i++, "");					
					}
					executeUpdate(statement);
				}
			}finally{
				statement.close();
			}
		}catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
