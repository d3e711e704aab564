/*
 * Keeps every fuel kind in a TreeMap keyed by code, filled once from PNG_FUELKIND, either on first
 * use or on a background thread started by loadFuelKinds. find, list and findFuelKind answer from
 * this map without querying again. insert, delete and update change one row, commit, and only then
 * mirror the change in the map, so a failed statement leaves the cache untouched. createFuelKind
 * takes the highest stored code plus one as the new key.
 */
package weldalin.ecosafe.air.methodics.png.item.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FuelKindDAO extends AbstractDao implements FuelKindController{

	private static final String TABLE_NAME="PNG_FUELKIND";
	private static final String PK_FIELDS[][]={{"CODE", "integer not null"}};
	private static final String FIELDS[][]={
		{"NAME","TCHAR100"},
		{"FTYPE","TSMALL"},
		{"KEI","TINTEGER"},
		{"K1","TN63"},
		{"NCV","TN62"},
		{"KCO2U","TN63"},
		{"KCO2E","TN82"},
		{"WCU","TN53"},
		{"WCE","TN62"}
	};
	private static final String selectMaxCodeSql="select max(CODE) from "+TABLE_NAME;
	
	
	/**
	 * Stays null until the first load; insert loads it first, while delete and update write into it,
	 * so they expect it loaded already.
	 */
	private Map<Integer,FuelKind> fullMap;
	
	public FuelKind find(Object pk) throws DaoException {
		// The key must be an Integer, or the cast throws ClassCastException; an unknown code gives
		// null.
		int code=((Integer)pk).intValue();
		return getFullMap().get(code);
	}

	public List<FuelKind> list() throws DaoException {
		// The copy lets callers change the list without touching the cache, and the TreeMap makes
		// it come out in ascending code order.
		return new ArrayList<FuelKind>(getFullMap().values());
	}
	
	public List<FuelKind> list(int type) throws DaoException {
		List<FuelKind> result=new ArrayList<FuelKind>();
		// A linear scan over the cache; when no kind has the given type, the result is an empty
		// list.
		for (FuelKind fuelKind : getFullMap().values()) 
			if (fuelKind.getType()==type)  result.add(fuelKind);
		return result;
	}

	
	private void fillList(List<FuelKind> result,int type) throws SQLException, DaoException {
		result.addAll(list(type));
	}
	
	private void fillList(List<FuelKind> result) throws SQLException, DaoException {
		// Passes -1 as the type, so only kinds whose type equals -1 are added.
		fillList(result,-1);
	}

	
	public FuelKind createFuelKind() throws DaoException {
		// For example, a highest code of 12 gives 13; the new kind has an empty name and is stored
		// and committed at once.
		int code=getMaxCode()+1;
		FuelKind result=new FuelKind(code,"");
		insert(result);
		return result;
	}
	
	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement=prepareStatement(selectMaxCodeSql);
			try {
				ResultSet rs=executeQuery(statement);
				// SQL max over an empty table gives NULL, which getInt reads as 0, so the first
				// code created is 1.
				if (rs.next()) return rs.getInt(1);
				else return 0;
			} finally {
				statement.close();
			}
		}catch (SQLException e) {throw new DaoException(e);}	
	}

	public void insert(FuelKind data) throws  DaoException {
		try {
			PreparedStatement insertStatement=prepareStatement(getInsertSql());
			try {
				// Only the code and name are bound; the other columns of FIELDS are not set by
				// this method.
				insertStatement.setInt(1, data.getCode());
				insertStatement.setString(2, data.getName());
				execute(insertStatement);
				getConnection().commit();
				// If the cache is not loaded yet, getFullMap first loads it, including the row
				// just committed, and put then replaces that entry with the caller's object.
				getFullMap().put(data.getCode(),data);
			}finally {insertStatement.close();}
		}catch (SQLException e) {throw new DaoException(e);}
	}
	
	public void delete(FuelKind fk) throws  DaoException {
		try {
			PreparedStatement deleteStatement=prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, fk.getCode());
				execute(deleteStatement);
				getConnection().commit();
				fullMap.remove(fk.getCode());
			}finally {deleteStatement.close();}
		}catch (SQLException e) {throw new DaoException(e);}
	}

	public void update(FuelKind data) throws  DaoException {
		try {
			PreparedStatement updateStatement=prepareStatement(getUpdateSql());
			try {
				updateStatement.setString(1, data.getName());
				updateStatement.setInt(2, data.getCode());
				executeUpdate(updateStatement);
				getConnection().commit();
				fullMap.remove(data.getCode());
				// The cached entry becomes the caller's object, so later lookups return that same
				// instance.
				fullMap.put(data.getCode(),data);
			}finally {updateStatement.close();}
		}catch (SQLException e) {throw new DaoException(e);}
	}
	
	
	
	
	
	@Override
	protected String[][] getPkFieldsList() {return PK_FIELDS;}
	@Override
	protected String[][] getFieldsList() {return FIELDS;}
	protected String getTableName() {return TABLE_NAME;}
	@Override
	protected URL getScriptUrl() {return getClass().getResource("fuelkind.sql");}

	
	
	/**
	 * Kp, KCO2 and WC each receive two values, stored at slots 0 and 1 from paired columns.
	 */
	private FuelKind resultSetToData(int code, ResultSet rs) throws SQLException, DaoException {
		FuelKind result=new FuelKind(code, rs.getString("NAME"));
		result.setType(rs.getInt("FTYPE"));
		result.setKei(rs.getInt("KEI"));
		result.setKp(rs.getDouble("K1"),0);
		result.setKp(rs.getDouble("NCV"),1);
		result.setKCO2(rs.getDouble("KCO2U"),0);
		result.setKCO2(rs.getDouble("KCO2e"),1);
		result.setWC(rs.getDouble("WCU"),0);
		result.setWC(rs.getDouble("WCE"),1);
		return result;
	}
	
	/**
	 * Set only after every row has been read, so a failed load is retried on the next call.
	 */
	private boolean loaded=false;
	private boolean loading=false;
	private Thread loadThread;

	
	/**
	 * The first caller builds the map; a query failure is only printed, leaving a partly filled
	 * map and loaded false, and later calls then reload it.
	 */
	private synchronized Map<Integer,FuelKind> getFullMap(){
		if (!loaded) {
			{
				loading=true;
				// Each attempt starts from a new map, so rows from an earlier failed attempt are
				// dropped.
				fullMap=new TreeMap<Integer,FuelKind>();
				try {
					// Being synchronized, this makes a caller that arrives during a background
					// load wait for the monitor; it then finds loaded true and gets the filled
					// map.
					PreparedStatement selectAllStatement=prepareStatement(getSelectAllSql()+" order by CODE");
					try { 
						ResultSet rs =executeQuery(selectAllStatement);
						try { while(rs.next()) {
								FuelKind data=resultSetToData(rs.getInt("CODE"),rs);
								fullMap.put(data.getCode(),data);
							}}finally {rs.close();}}finally {selectAllStatement.close();}
					loaded=true;
				} catch (SQLException | DaoException e) {
					e.printStackTrace();
				}
			}
		}else {
			if (!loading) {
				try {
					loadThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return fullMap;
	}

	public FuelKind findFuelKind(String fuelCode) {
		try {
			// For example, "7" looks up code 7, while "abc" gives null instead of throwing.
			int code=Integer.parseInt(fuelCode);
			return getFullMap().get(code);
		} catch (NumberFormatException e) {
			return null;
		}	
	}


	public boolean isLoaded() {
		// Reads the flag without locking, so it can be polled while the background load runs.
		return loaded;
	}



	// Loads the fuel kinds in a background thread.
	public void loadFuelKinds() {
		if (!loaded) {
			// A second call before the load finishes starts another thread; that thread finds
			// loaded true and just returns the cached map.
			loadThread=new Thread() {
				public void run() {
					getFullMap();
				}
			};
			loadThread.start();
		}
		
	}
}
