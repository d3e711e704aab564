/*
 * Stores quarterly emission records for a pollution source in table B0302F_KV_D and attaches a
 * per-record list of gases to each record. Rows are keyed by year, quarter, enterprise code,
 * source number and source code. Reads turn each row into FlambeauKvDParams through rsToData,
 * which fills the scalar columns, loads the reference gas list from SprGasDAO and overlays
 * positive amounts that PngDAO stores under the record ID. Inserts and updates bind values through
 * setParams and then hand the gas list to PngDAO, and deleting by ID removes the PngDAO rows too.
 * The two helper DAOs are created on first use and reused afterwards.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.GasItem;
import weldalin.common.PngItem;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.flambeau.FlambeauKvDParams;
import weldalin.ecosafe.flambeau.FlambeauKvParams;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FlambeauKvDDAO extends FlambeauKvDAO {

	 static final String TABLE_NAME="B0302F_KV_D";
	 
	    /**
	     * Key columns in the order getParams binds them (year, quarter, enterprise code, source
	     * number, source code); setParams binds them in this same order after the FIELDS values.
	     */
	    private final String[][] PK_FIELDS={
	            {"YEAR_","smallint"},
	            {"KV","smallint"},
	            {"KODP","varchar(20)"},
	            {"NIZ","integer"},
	            {"KODP1","varchar(20)"}
	    };
	    
	    /**
	     * setParams binds its values in exactly this order before the key, so reordering this
	     * array means reordering setParams as well.
	     */
	    private final String[][] FIELDS={
	            {"ID","TID"},
	            {"DENS","TN63"},
	            {"EXTRACTVOL","numeric(12,3)"},
	            {"AMOUNT","TN123"},
	            {"AMOUNTSEC","TN106"},
	            {"RATE","TN95"},
	            {"BYMETAN","smallint"},
	            {"AIRTEMP","numeric(6,1)"},
	            {"AIRPRESS","numeric(3)"},
	            {"AIRRELHUM","numeric(6,3)"},
	            {"AIRHUM","numeric(6,3)"},
	            {"AIRPARCPRESS","numeric(6,2)"},
	            {"BYALLCH","smallint"},
	            {"LGOTA","TN10"},
	    };
	    
	    /**
	     * Only columns of alias a are read and filtered, so the left join to B0302 keeps every
	     * matching a row whether or not B0302 has a counterpart.
	     */
	    private String selectAllSql="select a.ID, a.NIZ, a.KODP1, " +
	            "a.DENS, a.EXTRACTVOL, a.AMOUNT, a.AMOUNTSEC, a.RATE, " +
	            "a.BYMETAN, a.AIRTEMP, a.AIRPRESS, a.AIRRELHUM, a.AIRHUM, " +
	            "a.AIRPARCPRESS, a.BYALLCH, a.LGOTA from "+
	            getTableName()+" a" +
	            " left join "+"B0302"+" b on a.YEAR_=b.YEAR_ and a.KODP1=b.KODP and a.NIZ=b.NIZ";
	    
	    /**
	     * Built once when the object is constructed; getParams fills its five placeholders in
	     * PK_FIELDS order.
	     */
	    private String selectSql=getSelectSql();
	    
	    private SprGasDAO dao;
	    private PngDAO pngDao;
	    
	    @Override
		protected String getTableName() {
	    	return TABLE_NAME;
	    }
	    
	    @Override
		protected String[][] getFieldsList() {
	        return FIELDS;
	    }
	    
	    @Override
		protected String[][] getPkFieldsList() {
	        return PK_FIELDS;
	    }
	    
	    /**
	     * Список выбросов источника загрязнения за квартал или за весь год
	     * @param year Год
	     * @param currentPeriod кв
	     * @param id код предприятия 
	     * @return
	     * @throws DaoException
	     */
	    public List<FlambeauKvParams> getList(int year, int currentPeriod, String id, String nppo) throws DaoException{
	        // Each row becomes a record through rsToData, which takes the source code and number
	        // from that row; with no matching rows the list comes back empty.
	        List<FlambeauKvParams> list = new ArrayList<FlambeauKvParams>();
	        try{
	        	StringBuilder strBuilder; 
	        	PreparedStatement ps = null;
	        	// period 5 stands for the whole year (all four quarters)
	        	if(currentPeriod != 5) {
	            strBuilder =new StringBuilder().append(selectAllSql)
	                .append(" where a.YEAR_=? and a.KV=? and a.KODP=? and a.KODP1=?");
	            // For a single quarter such as 2, the filter is KV=2 and four placeholders are
	            // bound.
	            ps=prepareStatement(strBuilder.toString());
	            
	            ps.setInt(1,year);
	            ps.setInt(2, currentPeriod);
	            ps.setString(3,id);
	            ps.setString(4, nppo);
	        	} else {
	        		strBuilder =new StringBuilder().append(selectAllSql)
	                    .append(" where a.YEAR_=? and a.KV in (1,2,3,4) and a.KODP=? and a.KODP1=?");
	                // The whole-year branch fixes KV in the SQL text, so only three placeholders
	                // remain and the later indexes shift down by one.
	                ps=prepareStatement(strBuilder.toString());
	                
	                ps.setInt(1,year);
	                ps.setString(2,id);
	                ps.setString(3, nppo);
	        		
	        	}
	            
	            // The nested finally blocks close the result set before the statement, and they
	            // close the statement even when the query throws.
	            try{
	                ResultSet rs=executeQuery(ps);
	                try{
	                    while(rs.next()){
	                        FlambeauKvParams data=rsToData(rs.getString("KODP1"), rs.getInt("NIZ"), rs);
	                        list.add(data);
	                    }
	                }finally{
	                    rs.close();
	                }
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	        return list;
	    }
	    
	    /**
	     * Passes the key's code as nppo and its source number as nsi.
	     */
	    public FlambeauKvParams getParams(int year, int currentPeriod, String id, NuSourceKey srckey) throws DaoException {
	    	return getParams(year, currentPeriod, id, srckey.getNuCode(), srckey.getSourceNumber());
	    }
	    
	    /**
	     * Binds year, quarter, enterprise code, source number and source code in key order and
	     * builds the result from the first row only.
	     */
	    public FlambeauKvParams getParams(int year, int currentPeriod, String id, String nppo, int nsi) throws DaoException {
	        try{
	            PreparedStatement ps=prepareStatement(selectSql);
	            try{
	                int index=1;
	                ps.setInt(index,year);
	                ps.setInt(++index,currentPeriod);
	                ps.setString(++index, id);
	                ps.setInt(++index, nsi);
	                ps.setString(++index, nppo);
	                ResultSet rs=executeQuery(ps);
	                try{
	                    if(rs.next())
	                        return rsToData(nppo, nsi, rs);
	                }finally{
	                    rs.close();
	                }
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	        // With no row, the default object carries the requested source code and number.
	        return createFlambeauParams(nsi, nppo);
	    }

	    @Override
	    public double getAmount(int year, int currentPeriod, String id) throws DaoException {
	    	try{
	            PreparedStatement ps=prepareStatement(selectAmountSql);
	            try{
	                int index=1;
	                ps.setInt(index,year);
	                ps.setInt(++index,currentPeriod);
	                ps.setString(++index, id);
	                ResultSet rs=executeQuery(ps);
	                try{
	                    if(rs.next())
	                        return rs.getDouble("AMOUNT");
	                }finally{
	                    rs.close();
	                }
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	        return 0d;
	    }
	    
	    /**
	     * ID 0 marks a record that is not stored; insert relies on this to decide whether a row
	     * already exists.
	     */
	    private FlambeauKvParams createFlambeauParams(int nsi, String nppo) throws DaoException {
	    	FlambeauKvDParams ret = new FlambeauKvDParams(nsi, nppo, 0);
	    	ret.setPngList(getSprGasDAO().getList());
	    	return ret;
	    }
	    
	    
	    /**
	     * The source code and number come from the caller rather than from the row: getList passes
	     * the row's values, while getParams passes the values it asked for.
	     */
	    private FlambeauKvParams rsToData(String nppo, int nsi, ResultSet rs) throws SQLException, DaoException{
	    	FlambeauKvDParams ret = new FlambeauKvDParams(nsi, nppo, rs.getLong("ID"));
	    	ret.setAirHum(rs.getDouble("AIRHUM"));
	    	ret.setAirParcPress(rs.getDouble("AIRPARCPRESS"));
	    	ret.setAirPress(rs.getInt("AIRPRESS"));
	    	ret.setAirRelHum(rs.getDouble("AIRRELHUM"));
	    	ret.setAirTemp(rs.getDouble("AIRTEMP"));
	    	ret.setExtract(rs.getDouble("EXTRACTVOL"));
	    	ret.setAmount(rs.getDouble("AMOUNT"));
	    	ret.setAmountSec(rs.getDouble("AMOUNTSEC"));
	    	ret.setByMetan(rs.getBoolean("BYMETAN"));
	    	ret.setByAllCH(rs.getBoolean("BYALLCH"));
	    	ret.setDensity(rs.getDouble("DENS"));
	    	ret.setRate(rs.getDouble("RATE"));
	    	// Only a stored 1 counts as true; 0, NULL (read as 0) or any other number gives false.
	    	ret.setLgota(rs.getInt("LGOTA") == 1);
	    	// Every record gets its own call to SprGasDAO for the reference gas list before the
	    	// stored amounts are overlaid.
	    	ret.setPngList(getSprGasDAO().getList());
	    	
	    	// Stored gas rows are looked up by this record's ID. Only positive amounts are copied
	    	// onto the reference entry with the same code, and codes with no match are dropped.
	    	List<PngItem> pnlist = getPngDAO().getList(ret.getId());
	    	for(PngItem pni:pnlist) {
	    		if(pni.getAmount() > 0)
	    			findItem(pni, ret.getPngList());
	    	}
	    	
	        return ret;
	    }
	    
	    /**
	     * Linear search that sets the amount on the first gas with an equal code and returns that
	     * gas, or null when none matches; rsToData ignores the return value.
	     */
	    private GasItem findItem(PngItem pitem, List<GasItem> gasList) {
	    	for(GasItem item:gasList)
	    		if(item.getCode() == pitem.getCode()) {
	    			item.setAmount(pitem.getAmount());
	    			return item;
	    		}
	    	return null;
	    }
	    
	    public void delete(int year, int currentPeriod, String id, NuSourceKey srckey) throws DaoException{
	    	// Delegates to the five-argument delete with the enterprise id and the source key.
	    	delete(year, currentPeriod, id, srckey.getNuCode(), srckey.getSourceNumber());
	    }
	    
	    /**
	     * Binds year, quarter, enterprise code and source number to the inherited delete
	     * statement. Gas rows in PngDAO are left as they are, unlike delete(long).
	     */
	    public void delete(int year, int currentPeriod, String id, String nppo, int nsi) throws DaoException{
	        try{
	            PreparedStatement ps  = prepareStatement(getDeleteSql());
	            try{
	                int index=1;
	                ps.setInt(index,year);
	                ps.setInt(++index,currentPeriod);
	                ps.setString(++index, id);
	                ps.setInt(++index, nsi);
	                executeUpdate(ps);
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	    }
	    
	    @Override
		public void delete(long id) throws DaoException {
		try{
			PreparedStatement statement =  prepareStatement("delete from "+getTableName()+
					" where ID=?");
			try{
				statement.setLong(1, id);
				executeUpdate(statement);
				getPngDAO().delete(id);
			}finally{
				statement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}
	    
	    /**
	     * Создание выброса.
	     * @throws DaoException
	     */
	    public long insert(int year, int currentPeriod, String id, NuSourceKey srckey) throws DaoException {
	    	// The argument order changes here because this overload takes the source number before
	    	// the code.
	    	return insert(year, currentPeriod, id, srckey.getSourceNumber(), srckey.getNuCode());
	    }

	    /**
	     * Returns the existing ID when a row for this key is already stored, so a second call with
	     * the same key gives the same ID. Otherwise it writes only the ID and key columns.
	     */
	    public long insert(int year, int currentPeriod, String id, int nsi, String nppo) throws DaoException{
	        FlambeauKvParams fkp = getParams(year, currentPeriod, id, nppo, nsi);
	        if(fkp != null && fkp.getId()!=0){
	            return fkp.getId();
	        }
	        try{
	            PreparedStatement ps=prepareStatement("insert into "+getTableName()+
	                    "(ID,YEAR_,KV,KODP,NIZ,KODP1) values(?,?,?,?,?,?)");
	            try{
	            	long id1 = genId();
	                ps.setLong(1, id1);
	                ps.setInt(2,year);
	                ps.setInt(3,currentPeriod);
	                ps.setString(4,id);
	                ps.setInt(5, nsi);
	                ps.setString(6, nppo);
	                execute(ps);
	                return id1;
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	    }

	    @Override
	    public long insert(int year, int currentPeriod, String id, FlambeauKvParams fp) throws DaoException {
	        try{
	            PreparedStatement ps= prepareStatement(getInsSql());
	            
	            try{
	            	long id1 = genId();
	            	fp.setId(id1);
	                setParams(year, currentPeriod, id, fp, ps);
	                execute(ps);
	                
	                // A null gas list skips PngDAO entirely; the raw List cast passes the gas
	                // items to PngDAO's insert.
	                if(fp.getPngList() != null)
	                	getPngDAO().insert(fp.getId(), (List) fp.getPngList());
	                
	                return id1;
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	    }
	    
	    
	    @Override
		public void update(int year, int currentPeriod, String id, FlambeauKvParams fp) throws DaoException{
	        try{
	            PreparedStatement ps= prepareStatement(getUpdateSql());
	            try{
	                setParams(year, currentPeriod,  id, fp, ps);
	                execute(ps);
	                
	                if(fp.getPngList() != null)
	                	getPngDAO().insert(fp.getId(), (List) fp.getPngList());

	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	    }
	    
	    private void setParams(int year, int currentPeriod, String id, FlambeauKvParams fp, PreparedStatement ps) throws SQLException{
	        int index=1;
	        // The cast requires the detailed parameter subtype; any other FlambeauKvParams fails
	        // with ClassCastException.
	        FlambeauKvDParams dp = (FlambeauKvDParams)fp;
            ps.setLong(index, dp.getId());
            ps.setDouble(++index, dp.getDensity());
            ps.setDouble(++index, dp.getExtract());
            ps.setDouble(++index, dp.getAmount());
            ps.setDouble(++index, dp.getAmountSec());
            ps.setDouble(++index, dp.getRate());
            ps.setBoolean(++index, dp.isByMetan());
            ps.setDouble(++index, dp.getAirTemp());
            ps.setInt(++index, dp.getAirPress());
            ps.setDouble(++index, dp.getAirRelHum());
            ps.setDouble(++index, dp.getAirHum());
            ps.setDouble(++index, dp.getAirParcPress());
            ps.setBoolean(++index, dp.isByAllCH());
            // LGOTA is bound as a boolean, while rsToData reads it back as an int compared with 1.
            ps.setBoolean(++index, dp.isLgota());
            ps.setInt(++index, year);
            ps.setInt(++index, currentPeriod);
            ps.setString(++index, id);
            ps.setInt(++index, dp.getNumber());
            ps.setString(++index, dp.getNuCode());
	    }
	    
	    /**
	     * A static counter shared by every instance of this class.
	     */
	    private static int count=0;
	    
	    @Override
	    public synchronized long genId(){
	        if(count==999)
	            count=0;
	        return System.currentTimeMillis()*1000+count++;
	    }
	    
	    @Override
	    public void delete(String nppo) throws DaoException {
	        try{
	            PreparedStatement ps  = prepareStatement("delete from "+getTableName()+
	            " where KODP=?");
	            try{
	                ps.setString(1, nppo);
	                executeUpdate(ps);
	            }finally{
	                ps.close();
	            }
	        }catch(SQLException e){
	            throw new DaoException(e);
	        }
	    }
	    
	    /**
	     * Sums amounts over every source of one enterprise and quarter; getAmount fills its three
	     * placeholders.
	     */
	    private String selectAmountSql="select sum(AMOUNT) AMOUNT from "+getTableName()+
        " where YEAR_=? and KV=? and KODP=?";
	    
	    private String selectExtractSql="select sum(EXTRACTVOL) EXTRACTVOL from "+getTableName()+
        " where YEAR_=? and KV=? and KODP=?";
	    
	    /**
	     * Created on first use and reused afterwards.
	     */
	    private SprGasDAO getSprGasDAO(){
	        if(dao==null)
	            dao=new SprGasDAO();
	        return dao;
	    }
	    
	    private PngDAO getPngDAO(){
	        if(pngDao==null)
	        	pngDao=new PngDAO();
	        return pngDao;
	    }

		@Override
		public void changeNuCode(String oldnuCode, String newnuCode) throws WeldalinException {
			try {
				PreparedStatement ps = prepareStatement("update "+getTableName()+" set KODP=? where KODP=?");
			    try
			    {
			    	ps.setString(1, newnuCode);
			    	ps.setString(2, oldnuCode);
			    	executeUpdate(ps);
			    }
			    finally
			    {
			      ps.close();
			    }
			}catch(Exception e) {
				throw new WeldalinException(e);
			}
		}

}
