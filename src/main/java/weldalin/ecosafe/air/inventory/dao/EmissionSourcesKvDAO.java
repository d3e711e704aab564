/*
 * Persists per-period emission source rows in table B0316. Each row is keyed by year, enterprise
 * code (KODP), period (KV) and source number (NIZ) and carries the hours value VR. Reads build
 * EmissionSourceKv objects keyed by source number, and the two-argument getList also fills each
 * one with pollutants and emission units from two helper DAOs. Each delete and code change on this
 * table is followed by the matching call on the pollutant DAO, and inserts and updates also push
 * pollutant and emission unit data. Cached prepared statements live in fields until
 * connectionClose closes them and clears the fields.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitKv;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmissionSourcesKvDAO extends AbstractDao{
	private final static String TABLE_NAME="B0316";
	/**
	 * Key columns in the order the insert and delete statements bind them: year, enterprise code,
	 * period, source number.
	 */
	private final static String [][] PK_FIELDS={
			{"YEAR_","integer"},
			{"KODP","varchar(20)"},
			{"KV","smallint"},
			{"NIZ","integer"}
	};
	private final static String [][] FIELDS={
			{"VR","smallint"}
	};
	/**
	 * Created on first use by getPollutantSSController; every delete, insert, update and code
	 * change on this table is followed by the matching call on it.
	 */
	private PollutantSSKvController pollutantSSController;
	/**
	 * Re-prepared on every three-argument getList call and otherwise closed only in
	 * connectionClose.
	 */
	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement deleteByNumberStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private EmissionUnitDAO emissionDAO;

	/**
	 * Prepared on the first count call and reused with new parameters until connectionClose clears
	 * it.
	 */
	private PreparedStatement selectCountStatement;
	/**
	 * The only extra setup step here is the foreign key to B0302.
	 */
	protected void executeScript(){
		createForeignKey();
	}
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
	protected void createForeignKey(){

		try {
			// With these cascades, changing or deleting a B0302 row on (YEAR_, KODP, NIZ) also
			// changes or deletes every period row of that source here.
			String fk="alter table "+getTableName()+
			" add foreign key(YEAR_, KODP, NIZ) "+
			"references "+"B0302"+"(YEAR_, KODP, NIZ)"+
			" on update cascade on delete cascade";
			Statement st=getConnection().createStatement();
			st.execute(fk);
			commit();
		} catch (SQLException e) {
			// Errors are printed and not rethrown, so a failed ALTER does not stop the caller.
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one period's sources keyed by source number. With period 5 the same source can
	 * appear in each quarter, and the row read last replaces the earlier ones in the map.
	 */
	public Map<Integer,EmissionSourceKv> getList(int year, String nu, int period) throws DaoException{

		Map<Integer, EmissionSourceKv> result=new HashMap<Integer, EmissionSourceKv>();
		try {
			// With year 0 the query takes the same single-period form as the last branch, so the
			// year 0 rows of that period are read.
			if (year == 0) {
				selectAllStatement=prepareStatement(getSelectAllSql()+" where YEAR_=? and KODP=? and KV=?");
				selectAllStatement.setInt(1, year);
				selectAllStatement.setString(2, nu);
				selectAllStatement.setInt(3, period);
			}
			else if (period == 5) {
				// period 5 covers all four quarters
				selectAllStatement=prepareStatement(getSelectAllSql()+" where YEAR_=? and KODP=? and KV in (1,2,3,4)");
				selectAllStatement.setInt(1, year);
				selectAllStatement.setString(2, nu);
			}
			else {
				selectAllStatement=prepareStatement(getSelectAllSql()+" where YEAR_=? and KODP=? and KV=?");
				selectAllStatement.setInt(1, year);
				selectAllStatement.setString(2, nu);
				selectAllStatement.setInt(3, period);
			}
			ResultSet rs=executeQuery(selectAllStatement);
			try{
				while (rs.next()) {
					EmissionSourceKv data=initData(rs);
					result.put(data.getNumber(), data);
					
				}
			
			}finally{
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	/**
	 * Counts the rows of one period. The argument order here is year, period, code, unlike
	 * getList.
	 */
	public int getSourcesCount(int year, int period, String nu) throws DaoException{
		int result=0;
		try {
			if (selectCountStatement==null){
				selectCountStatement=prepareStatement("SELECT count(*) from "+getTableName()+" where YEAR_=? and KV=? and KODP=?");
			}
			selectCountStatement.setInt(1, year);
			selectCountStatement.setInt(2, period);
			selectCountStatement.setString(3, nu);
			ResultSet rs=executeQuery(selectCountStatement);
			try{
				if (rs.next()) {
					result=rs.getInt(1);
				}
			}finally{
				rs.close();	
			}			
		} catch (SQLException e) {
			throw new DaoException(e);
		} 
		return result;
	}
	
	/**
	 * Same count narrowed by region. The statement is prepared and closed on each call instead of
	 * being cached.
	 */
	public int getSourcesCount(int year, int period, String region, String nu) throws DaoException{
		int result=0;
		try {
			PreparedStatement selectCountStatement=prepareStatement("SELECT count(*) from "+getTableName()+" where YEAR_=? and KV=? and KODP=? and REG Starting ?");
			try{
				selectCountStatement.setInt(1, year);
				selectCountStatement.setInt(2, period);
				selectCountStatement.setString(3, nu);
				selectCountStatement.setString(4, region);
				ResultSet rs=executeQuery(selectCountStatement);
				try{
					if (rs.next()) {
						result=rs.getInt(1);
					}
				}finally{
					rs.close();	
				}
			}finally{
				selectCountStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		} 
		return result;
	}
	private EmissionSourceKv initData(ResultSet rs) throws SQLException{
		// Only NIZ and VR are read. The period is not stored on the object, so the grouped getList
		// keeps it as the outer map key.
		EmissionSourceKv result=new EmissionSourceKv(rs.getInt("NIZ"));
		result.setHours(rs.getInt("VR"));
		return result;
	}
	
	/**
	 * Returns sources grouped first by period and then by source number. Each row costs two more
	 * lookups, one for its pollutants and one for its emission units, both made with that row's
	 * own period.
	 */
	public Map<Integer, Map<Integer, EmissionSourceKv>> getList(int year,
			String nu) throws DaoException {

		Map<Integer, Map<Integer, EmissionSourceKv>> result=new HashMap<Integer, Map<Integer, EmissionSourceKv>>();
		try {
			String sql;
			// For a non-zero year only periods 0 to 4 are taken; for year 0 every period is taken.
			if (year!=0) 
				sql=getSelectAllSql()+" where YEAR_=? and KODP=? and KV>=0 and KV<=4";
			else
				sql=getSelectAllSql()+" where YEAR_=? and KODP=?";
			PreparedStatement selectAllStatement=prepareStatement(sql);
			try{
				selectAllStatement.setInt(1, year);
				selectAllStatement.setString(2, nu);
				ResultSet rs=executeQuery(selectAllStatement);
				try{
					while (rs.next()) {
						EmissionSourceKv data=initData(rs);
						// The inner map is created the first time a period is seen. For example,
						// rows (KV 1, NIZ 3), (KV 1, NIZ 5) and (KV 2, NIZ 3) give two period maps
						// holding two entries and one entry.
						int kv=rs.getInt("KV");
						Map<Integer, EmissionSourceKv> map=result.get(kv);
						if (map==null){
							map=new HashMap<Integer, EmissionSourceKv>();
							result.put(kv, map);
						}
						map.put(data.getNumber(), data);
						data.setPollutants(getPollutantSSList(year, kv, 
								nu, data.getNumber()));
						data.setEmissionUnits(getEmissionController().
								getEmissionUnitKvList(year, kv, nu, data.getNumber()));	
					}
				
				}finally{
					rs.close();
				}
			}finally{
				selectAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}
	
	/**
	 * Removes one source in one period, then its pollutants for that same period. Parameters bind
	 * in key order.
	 */
	void delete(int year, String nu, int period, int number) throws DaoException{
		try {
			if (deleteStatement==null){
				deleteStatement=prepareStatement(getDeleteSql());
			}
			deleteStatement.setInt(1, year);
			deleteStatement.setString(2, nu);
			deleteStatement.setInt(3, period);
			deleteStatement.setInt(4, number);
			executeUpdate(deleteStatement);		
			getPollutantSSController().delete(year, period, nu, number);	
		} catch (SQLException e) {
			throw new DaoException(e);
		} 
	}
	/**
	 * Removes a source from every period of the year, then all its pollutants for that year.
	 */
	void delete(int year, String nu, int number) throws DaoException{

		try {
			if (deleteByNumberStatement==null){
				deleteByNumberStatement=prepareStatement("delete from "+getTableName()+" where " +
						"YEAR_=? and  KODP=? and NIZ=?");
			}
			deleteByNumberStatement.setInt(1, year);
			deleteByNumberStatement.setString(2, nu);
			deleteByNumberStatement.setInt(3, number);
			executeUpdate(deleteByNumberStatement);
			getPollutantSSController().delete(year, nu, number);
		} catch (SQLException e) {
			throw new DaoException(e);
		}	
	}
	/**
	 * Removes every source of one enterprise in one year, then their pollutants.
	 */
	void delete(int year, String nu) throws DaoException{
		
		try {
			PreparedStatement deleteAllStatement=prepareStatement("delete from "+getTableName()+" where " +
					"YEAR_=? and KODP=?");
			try{
				deleteAllStatement.setInt(1, year);
				deleteAllStatement.setString(2, nu);
				executeUpdate(deleteAllStatement);
			}finally{
				deleteAllStatement.close();
			}
			getPollutantSSController().delete(year, nu);
		} catch (SQLException e) {
			throw new DaoException(e);
		}	
	}
	/**
	 * Removes every row of the enterprise across all years and periods, then its pollutants.
	 */
	void delete(String nu) throws DaoException{
		
		try {
			PreparedStatement deleteAllStatement=prepareStatement("delete from "+getTableName()+" where " +
					"KODP=?");
			try{
			deleteAllStatement.setString(1, nu);
			executeUpdate(deleteAllStatement);
			}finally{
				deleteAllStatement.close();
			}
			getPollutantSSController().delete(nu);
		} catch (SQLException e) {
			throw new DaoException(e);
		}	
	}
	
	/**
	 * Inserts the row first, then the pollutants when that list is non-empty, then passes each
	 * emission unit to the emission DAO's update with this period and source number.
	 */
	public void insert(int year, String nu, int period, EmissionSource p)  throws DaoException{

		try {
			if (insertStatement==null){
				insertStatement=prepareStatement(getInsertSql());
			}
			insertStatement.setInt(1, year);
			insertStatement.setString(2, nu);
			insertStatement.setInt(3, period);
			insertStatement.setInt(4, p.getNumber());
			insertStatement.setInt(5, p.getHours());
			execute(insertStatement);
			if (p.getPollutants()!=null&&p.getPollutants().size()>0)
				getPollutantSSController().insert(year, period, nu, p.getNumber(), p.getPollutants());
			if (p.getEmissions()!=null&&p.getEmissions().size()>0){
				for (EmissionUnit e : p.getEmissions()){
					getEmissionController().update(year, period, nu, p.getNumber(), e);
				}
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}	
	}
	/**
	 * Updates the hours and falls back to insert when no row matched. When the pollutant list is
	 * non-null, it replaces the stored one by a delete and then an insert, so an empty list clears
	 * them.
	 */
	public void update(int year, String nu, int period, EmissionSource p) throws DaoException{
		try {
			if (updateStatement==null){
				updateStatement=prepareStatement(getUpdateSql());
			}
			// The value column is bound first and the four key columns after it, in key order.
			updateStatement.setInt(1, p.getHours());
			updateStatement.setInt(2, year);
			updateStatement.setString(3, nu);
			updateStatement.setInt(4, period);
			updateStatement.setInt(5, p.getNumber());
			int count=executeUpdate(updateStatement);
			if (count==0)
				insert(year, nu,period, p);
			if (p.getPollutants()!=null){
				getPollutantSSController().delete(year, period, nu, p.getNumber());
				getPollutantSSController().insert(year, period, nu, p.getNumber(), p.getPollutants());
			}
			// A unit flagged deleted triggers the emission DAO's delete by year, code and source
			// number. A dirty unit is written with this period, and other units are left
			// untouched.
			if (p.getEmissions()!=null){
				for (EmissionUnit emission: p.getEmissions()){
					if (emission.isDeleted())
						getEmissionController().delete(year, nu, p.getNumber());
					else 
						if (emission.isDirty())
							getEmissionController().update(year, period, nu, p.getNumber(), emission);
				}					
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Variant for the period-level source type. Besides its own pollutants, each emission unit's
	 * pollutants for this period are replaced, and its work modes are set when that list is
	 * non-null.
	 */
	public void insert(int year, String nu, int period, EmissionSourceKv p) throws DaoException {
		try {
			if (insertStatement==null){
				insertStatement=prepareStatement(getInsertSql());
			}
			insertStatement.setInt(1, year);
			insertStatement.setString(2, nu);
			insertStatement.setInt(3, period);
			insertStatement.setInt(4, p.getNumber());
			insertStatement.setInt(5, p.getHours());
			execute(insertStatement);
			if (p.getPollutants()!=null&&p.getPollutants().size()>0)
				getPollutantSSController().insert(year, period, nu, p.getNumber(), p.getPollutants());
			if (p.getEmissionUnits()!=null&&p.getEmissionUnits().size()>0){
				for (EmissionUnitKv e : p.getEmissionUnits()){
					// A unit's pollutants are replaced only when the new list is non-empty, so an
					// empty list leaves the stored ones in place.
					if (e.getPollutants()!=null&&e.getPollutants().size()>0){
						getEmissionController().getPollutantEmissController().delete(nu,period, e.getId());
						getEmissionController().getPollutantEmissController().insert(nu,period, e.getId(), e.getPollutants());	
					}
					if (e.getWorkModes()!=null)
						getEmissionController().getWorkModeDAO().setList(nu, e.getId(),period, e.getWorkModes());
				}
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Lazily creates the pollutant DAO, so it is built only when a cascade or lookup needs it.
	 */
	private PollutantSSKvController getPollutantSSController() {
		if (pollutantSSController==null){
			pollutantSSController=new PollutantSSKvDAO();
		}
		return pollutantSSController;
	}
	/**
	 * Same lazy creation for the emission unit DAO.
	 */
	private EmissionUnitDAO getEmissionController() {
		if (emissionDAO==null){
			emissionDAO=new EmissionUnitDAO();
		}
		return emissionDAO;
	}
	public List<PollutantES> getPollutantSSList(int year, int period, String nu,
			int sourceNumber) throws DaoException {
		return getPollutantSSController().getList(year, period, nu, sourceNumber);	
	}

	/**
	 * Calls the base handler first, then closes each cached statement. A close error is ignored
	 * and skips the remaining closes in that block, but all fields are still nulled so the next
	 * call re-prepares them.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (deleteByNumberStatement!=null)
				deleteByNumberStatement.close();
			if (selectAllStatement!=null) 
				selectAllStatement.close();
			if (deleteStatement!=null)
				deleteStatement.close();
			if (insertStatement!=null)
				insertStatement.close();
			if (updateStatement!=null) updateStatement.close();
			if (selectCountStatement!=null)
				selectCountStatement.close();
		} catch (Exception e2) {
		}
		selectCountStatement=null;
		updateStatement=null;
		deleteByNumberStatement=null;
		selectAllStatement=null;
		deleteStatement=null;
		insertStatement=null;
	}
	/**
	 * Static, so the suffix rolls across all instances of this DAO.
	 */
	private static int count=0;
	// current time in milliseconds with a rolling 0..9 suffix
	public long genId() throws DaoException {
		// Keeps the suffix within 0..9. For example, at 1700 ms with count 9 the result is 17009
		// and count becomes 10; the next call resets it and returns 17000 if still in that
		// millisecond.
		if (count>9) count=0;
		return System.currentTimeMillis()*10+count++;
	}
	/**
	 * Renames the enterprise code on every row of this table, then on the pollutant rows.
	 */
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
		PreparedStatement statement;
		try {
			statement = prepareStatement("update "+getTableName()+" set KODP=? where KODP=?");
			try{
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			}finally{
				statement.close();
			}
			getPollutantSSController().changeNuCode(oldCode, newCode);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		
	}
}
