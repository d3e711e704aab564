/*
 * Stores per-year, per-period (KV) values for each numbered item (NIZ) of a code (KODP) in table
 * B0302F_KV, each row also carrying a generated long ID that links it to gas item rows kept by
 * PngDAO. Reading a row through rsToData builds a FlambeauKvParams, attaches the gas list from
 * SprGasDAO and copies positive amounts from the PngDAO rows onto matching gas items by code.
 * Writing binds nineteen parameters in setParams, then passes the params' gas list to PngDAO under
 * the same ID. The schema hook adds a cascading foreign key to B0302, and sum queries total the
 * values over all numbers of a code for one year and period.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.GasItem;
import weldalin.common.PngItem;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.flambeau.FlambeauKvParams;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FlambeauKvDAO extends AbstractDao {
    final static String TABLE_NAME = "B0302F_KV";
    /**
     * Key order is year, KV, code, number; getParams, delete by key and setParams all bind in this
     * order.
     */
    private final String [][] PK_FIELDS = new String [][] {
    	{"YEAR_", "smallint"}, {"KV", "smallint"},	{"KODP", "varchar(20)"},	{"NIZ", "integer"}
    };
    
    /**
     * ID is an ordinary column, not part of the key, and serves as the link to PngDAO rows.
     */
    private final String [][] FIELDS = new String[][] {
    	{"ID", "TID"},
		{"DENS", "TN63"},
		{"EXTRACTVOL", "numeric(12,3)"},
		{"AMOUNT", "TN123"},
		{"AMOUNTSEC", "TN106"},
		{"RATE", "TN95"},
    	{"BYMETAN", "smallint"},
    	{"AIRTEMP", "numeric(6,1)"},
    	{"AIRPRESS", "numeric(3)"},
    	{"AIRRELHUM", "numeric(6,3)"},
    	{"AIRHUM", "numeric(6,3)"},
    	{"AIRPARCPRESS", "numeric(6,2)"},
    	{"BYALLCH", "smallint"},
    	{"LGOTA", "TN10"},
    	{"LGOTAVOL", "TN123"}
	};

    /**
     * Selects only columns of alias a, so the left join to B0302 keeps every B0302F_KV row;
     * callers append a where clause on alias a.
     */
    private String selectAllSql = "select a.ID, a.NIZ, a.DENS, a.EXTRACTVOL, a.AMOUNT, a.LGOTAVOL, a.AMOUNTSEC, a.RATE, a.BYMETAN, a.AIRTEMP, " +
    "a.AIRPRESS, a.AIRRELHUM, a.AIRHUM, a.AIRPARCPRESS, a.BYALLCH, a.LGOTA from " + getTableName() +
	" a left join " + "B0302" + " b on " +
	"a.YEAR_=b.YEAR_ and a.KODP=b.KODP and a.NIZ=b.NIZ";

    private String selectSql = getSelectSql();
    private SprGasDAO sprGasDAO;
    private PngDAO pngDAO;
    /**
     * Sums AMOUNT over all numbers of a code for one year and period; SUM over no rows still
     * returns one row, holding NULL, which getDouble reads as 0.
     */
    private String selectAmountSql = "select sum(AMOUNT) AMOUNT from " + getTableName() + " where YEAR_=? and KV=? and KODP=?";
    private String selectExtractSql = "select sum(EXTRACTVOL) EXTRACTVOL from " + getTableName() + " where YEAR_=? and KV=? and KODP=?";
    private String selectLgotaSql = "select sum(LGOTAVOL) LGOTAVOL from " + getTableName() + " where YEAR_=? and KV=? and KODP=?";
    /**
     * Combined sums used by getVolume.
     */
    private String selectVolSql = "select sum(AMOUNT) AMOUNT,sum(EXTRACTVOL) EXTRACTVOL,sum(LGOTAVOL) LGOTAVOL from " + getTableName() + " where YEAR_=? and KV=? and KODP=?";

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
	 * Base-class schema hook that only runs createForeignKey.
	 */
	@Override
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Adds a foreign key so deleting or rekeying a B0302 row cascades to the rows here; any
	 * failure is rolled back and printed, never thrown to the caller.
	 */
	protected void createForeignKey() {
		try {
			String sql = "alter table " + getTableName() + " add " + 
				"foreign key(YEAR_, KODP, NIZ) " +
				"references " + "B0302" + "(YEAR_, KODP, NIZ) " +
				"on update cascade on delete cascade";
			Statement stmt = getConnection().createStatement();
			try {
				stmt.execute(sql);
				commit();
			}
			finally {
				stmt.close();
			}
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

    /**
     * Period 5 selects KV 1 to 4 of the year, any other value exactly that period; getList(y, 5,
     * c) returns rows for KV 1, 2, 3 and 4, getList(y, 2, c) only KV 2. The two branches bind
     * three and two parameters.
     */
    public List<FlambeauKvParams> getList(int year, int period, String nu) throws DaoException
    {
    	List<FlambeauKvParams> result = new ArrayList<FlambeauKvParams>();
    	try {
	    	PreparedStatement stmt;
	    	
	    	if (period != 5)
	    	{
	    		stmt = prepareStatement(selectAllSql + " where a.YEAR_=? and a.KV=? and a.KODP=?");	    		
	    		stmt.setInt(1, year);
	    		stmt.setInt(2, period);
	    		stmt.setString(3, nu);
	    	}
	    	else
	    	{
	    		stmt = prepareStatement(selectAllSql + " where a.YEAR_=? and a.KV in (1,2,3,4) and a.KODP=?");	    		
	    		stmt.setInt(1, year);
	    		stmt.setString(2, nu);	    		
	    	}    	
	    		
	    	try {
		    	ResultSet rs = executeQuery(stmt);
		    	try {
		    		while (rs.next())
		    		{
		    			int number = rs.getInt("NIZ");
		    			FlambeauKvParams params = rsToData(number, rs);
		    			result.add(params);
		    		}
		    		
		    		return result;
		    	}
		    	finally {
		    		rs.close();
		    	}
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}
	}
    
    /**
     * Never returns null: an unmatched key yields a placeholder with ID 0 from
     * createFlambeauParams.
     */
    public FlambeauKvParams getParams(int year, int period, String code, int number) throws DaoException
    {
    	try {
    		PreparedStatement stmt = prepareStatement(selectSql);
    		try {
    			stmt.setInt(1, year);
    			stmt.setInt(2, period);
    			stmt.setString(3, code);
    			stmt.setInt(4, number);
    			ResultSet rs = executeQuery(stmt);
    			try {
    				if (rs.next())
    					return rsToData(number, rs);
    			}
    			finally {
    				rs.close();
    			}
    		}
    		finally {
    			stmt.close();
    		}
    	}
    	catch (SQLException e) {
			throw new DaoException(e);
		}
		return createFlambeauParams(number);
	}
    
    /**
     * Total AMOUNT for the code in one year and period, or 0 when nothing is stored.
     */
    public double getAmount(int year, int period, String code) throws DaoException
    {
    	try {
    		PreparedStatement stmt = prepareStatement(selectAmountSql);
    		try {
    			stmt.setInt(1, year);
    			stmt.setInt(2, period);
    			stmt.setString(3, code);
    			ResultSet rs = executeQuery(stmt);
    			try {
    				if (rs.next())
    					return rs.getDouble("AMOUNT");
    			}
    			finally {
    				rs.close();
    			}
    		}
    		finally {
    			stmt.close();
    		}
    	}
    	catch (SQLException e) {
			throw new DaoException(e);
		}
		return 0;
    }
    
    /**
     * The array order differs from the SELECT order: index 0 holds extraction volume, 1 amount, 2
     * LGOTAVOL; all three stay 0 when no row comes back.
     */
    public double [] getVolume(int year, int period, String code) throws DaoException
    {
    	double [] result = new double[3];
    	try {
    		PreparedStatement stmt = prepareStatement(selectVolSql);
    		try {
    			stmt.setInt(1, year);
    			stmt.setInt(2, period);
    			stmt.setString(3, code);
    			ResultSet rs = executeQuery(stmt);
    			try {
    				if (rs.next())
    				{
	    				result[1] = rs.getDouble("AMOUNT");
	    				result[0] = rs.getDouble("EXTRACTVOL");
	    				result[2] = rs.getDouble("LGOTAVOL");
	    				return result;
    				}
    			}
    			finally {
    				rs.close();
    			}
    		}
    		finally {
    			stmt.close();
    		}
    	}
    	catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
    }

	/**
	 * An ID of 0 marks a params object that has no stored row; insert(year, period, code, number)
	 * relies on this.
	 */
	private FlambeauKvParams createFlambeauParams(int number) throws DaoException {
		FlambeauKvParams params = new FlambeauKvParams(number, 0);
		params.setPngList(getSprGasDAO().getList());
		return params;
	}

	/**
	 * Each row costs two extra lookups, the SprGasDAO list and the PngDAO rows for its ID, which
	 * getList repeats for every row.
	 */
	private FlambeauKvParams rsToData(int number, ResultSet rs) throws SQLException,
            DaoException {
        FlambeauKvParams params = new FlambeauKvParams(number, rs.getLong("ID"));
        
        params.setAirHum(rs.getDouble("AIRHUM"));
        params.setAirParcPress(rs.getDouble("AIRPARCPRESS"));
        params.setAirPress(rs.getInt("AIRPRESS"));
        params.setAirRelHum(rs.getDouble("AIRRELHUM"));
        params.setAirTemp(rs.getDouble("AIRTEMP"));
        params.setExtract(rs.getDouble("EXTRACTVOL"));
        params.setAmount(rs.getDouble("AMOUNT"));
        params.setAmountSec(rs.getDouble("AMOUNTSEC"));
        params.setByMetan(rs.getBoolean("BYMETAN"));
        params.setByAllCH(rs.getBoolean("BYALLCH"));
        params.setDensity(rs.getDouble("DENS"));
        params.setRate(rs.getDouble("RATE"));
        // Two setLgota overloads: the boolean flag is true only when LGOTA equals 1, and the
        // double carries LGOTAVOL.
        params.setLgota(rs.getInt("LGOTA") == 1);
        params.setLgota(rs.getDouble("LGOTAVOL"));
        
        List<GasItem> gasList = getSprGasDAO().getList();
        params.setPngList(gasList);
        
        // Only items with a positive amount are copied; a PngDAO item with code 7 and amount 2.5
        // sets 2.5 on the gas item with code 7, while zero amounts leave the list as SprGasDAO
        // returned it.
        List<PngItem> pngList = getPngDAO().getList(params.getId());
        for (PngItem png : pngList)
        {
        	if (png.getAmount() > 0) 
        	{
	        	findItem(png, params.getPngList());
        	}
        }
        
        return params;
    }

	/**
	 * Sets the amount on the first gas item whose code matches and returns it; with no match
	 * nothing changes and null is returned.
	 */
	private GasItem findItem(PngItem png, List<GasItem> gasList) {
		for (GasItem gas : gasList)
		{
			if (gas.getCode() == png.getCode()) {
				gas.setAmount(png.getAmount());
				return gas;
			}
		}
		return null;
	}

	/**
	 * Binds the four key values in PK_FIELDS order to delete one row.
	 */
	public void delete(int year, int period, String code, int number) throws DaoException {
    	try {
	    	PreparedStatement stmt = prepareStatement(getDeleteSql());
	    	try {
	            stmt.setInt(1, year);
	            stmt.setInt(2, period);
	            stmt.setString(3, code);
	            stmt.setInt(4, number);
	    		executeUpdate(stmt);
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}
	}

	/**
	 * Deletes the row by ID, then the PngDAO rows for the same ID; the second step is skipped if
	 * the first throws.
	 */
	public void delete(long id) throws DaoException {
    	try {
    		final String sql = "delete from " + getTableName() + " where ID=?";
	    	PreparedStatement stmt = prepareStatement(sql);
	    	try {
	            stmt.setLong(1, id);
	    		executeUpdate(stmt);
    			getPngDAO().delete(id);
	    	}
	    	finally {
	    		stmt.close();
	    	}
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}		
	}
	
	/**
	 * Returns the ID of an existing row, or inserts a row holding only key columns and a fresh ID
	 * and returns that ID.
	 */
	public long insert(int year, int period, String code, int number) throws DaoException
	{
    	try {
    		FlambeauKvParams fkp = getParams(year, period, code, number);
    		if (fkp != null && fkp.getId() != 0)
    			return fkp.getId();
    		
	    	PreparedStatement stmt = prepareStatement("insert into " + getTableName() +
	    	"(ID,YEAR_,KV,KODP,NIZ) values(?,?,?,?,?)");
	    	try {
	    		long id = genId();

	    		stmt.setLong(1, id);
	            stmt.setInt(2, year);
	            stmt.setInt(3, period);
	            stmt.setString(4, code);
	            stmt.setInt(5, number);
	    		execute(stmt);
	    		return id;
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}
	}
	
	/**
	 * The new ID is written into fp before binding so the row and its gas items share it; any ID
	 * fp already had is replaced.
	 */
	public long insert(int year, int period, String code, FlambeauKvParams fp) throws DaoException
	{
    	try {
	    	PreparedStatement stmt = prepareStatement(getInsSql());
	    	try {
	    		long id = genId();
	    		fp.setId(id);

	    		setParams(year, period, code, fp, stmt);
	    		
	    		execute(stmt);
	    		
	    		// A null gas list skips PngDAO entirely.
	    		if (fp.getPngList() != null)
	    			getPngDAO().insert(fp.getId(), (List) fp.getPngList());
	    		
	    		return id;
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}
	}

    /**
     * Keeps fp's existing ID rather than generating one, and commits only after both the row and
     * its gas items are written.
     */
    public void update(int year, int period, String code, FlambeauKvParams fp) throws DaoException {
    	try {
	    	PreparedStatement ps = prepareStatement(getUpdateInsertSql());
	    	try {
	    		setParams(year, period, code, fp, ps);
	    		
                execute(ps);
	    		if (fp.getPngList() != null)
	    			getPngDAO().insert(fp.getId(), (List) fp.getPngList());
    			    		        			
	            commit();
	    	}
	    	finally {
	    		ps.close();
	    	}
    	}
    	catch (SQLException e) {
			throw new DaoException(e);
		}	
	}
	
	/**
	 * Binds nineteen parameters: four key values, then ID, then the data columns in FIELDS order,
	 * ending with the LGOTA flag and the LGOTAVOL volume.
	 */
	private void setParams(int year, int period, String code, FlambeauKvParams fp,
			PreparedStatement ps) throws SQLException {
		int parNo = 1;
		ps.setInt(parNo++, year);
		ps.setInt(parNo++, period);
		ps.setString(parNo++, code);
		ps.setInt(parNo++, fp.getNumber());
		ps.setLong(parNo++, fp.getId());		
		ps.setDouble(parNo++, fp.getDensity());
		ps.setDouble(parNo++, fp.getExtract());
		ps.setDouble(parNo++, fp.getAmount());
		ps.setDouble(parNo++, fp.getAmountSec());
		ps.setDouble(parNo++, fp.getRate());
		ps.setBoolean(parNo++, fp.isByMetan());
		ps.setDouble(parNo++, fp.getAirTemp());
		ps.setInt(parNo++, fp.getAirPress());
		ps.setDouble(parNo++, fp.getAirRelHum());
		ps.setDouble(parNo++, fp.getAirHum());
		ps.setDouble(parNo++, fp.getAirParcPress());
		ps.setBoolean(parNo++, fp.isByAllCH());
		ps.setBoolean(parNo++, fp.isLgota());
		ps.setDouble(parNo++, fp.getLgota());
	}

    /**
     * Static, so the counter is shared by every instance of this DAO.
     */
    private static int count = 0;
	/**
	 * Multiplies the clock in milliseconds by 1000 and adds a counter from 0 to 998: at
	 * millisecond 1000 a call with count 0 returns 1000000 and one with count 998 returns 1000998,
	 * after which count is 999 and the next call resets it to 0.
	 */
	public synchronized long genId(){
		if (count == 999) count = 0;
		return (System.currentTimeMillis()*1000 + (count++));
	}
	
	/**
	 * Lazily creates one SprGasDAO per instance on first use; getPngDAO does the same for PngDAO.
	 */
	private SprGasDAO getSprGasDAO() {
		if (sprGasDAO == null)
			sprGasDAO = new SprGasDAO();
		return sprGasDAO;
	}
	
	private PngDAO getPngDAO() {
		if (pngDAO == null)
			pngDAO = new PngDAO();
		return pngDAO;
	}	
	
	/**
	 * Removes every row for the code across all years, periods and numbers.
	 */
	public void delete(String nuCode) throws DaoException {
    	try {
    		final String sql = "delete from " + getTableName() + " where KODP=?";
	    	PreparedStatement stmt = prepareStatement(sql);
	    	try {
	    		stmt.setString(1, nuCode);
	    		executeUpdate(stmt);
	    	}
	    	finally {
	    		stmt.close();
	    	}        	
    	}
    	catch(SQLException exc) {
    		throw new DaoException(exc);
    	}		
	}

	/* переименование абонента */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException
    {
        try
        {
            // Renames the code on every row; any exception, DaoException included, is wrapped in
            // WeldalinException.
            PreparedStatement ps = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
            try
            {
                int parNo = 1;
                ps.setString(parNo++, newCode);
                ps.setString(parNo++, oldCode);
                executeUpdate(ps);
            }
            finally
            {
                ps.close();
            }
        }
        catch(Exception exc)
        {
            throw new WeldalinException(exc);
        }    
    }
}
