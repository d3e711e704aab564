/*
 * Stores transport emission payments in table B0501, where one payment is a key of KODP, REG,
 * YEAR_ and KV plus a list of fuel entries, each kept as its own row. Reads collect rows by key
 * into TransportPaymentDetails, resolve each row's Fuel through FuelDAO and attach the payment's
 * Factor from FactorDAO. Writes replace a payment by deleting all rows for its key and then
 * inserting the current fuel list, saving the factor alongside. The same operations back export
 * and import: captioned packages, a parser, lookup of the stored copy, and import log entries held
 * in logList until sendLog.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.LogData;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.air.payment.Fuel;
import weldalin.ecosafe.air.payment.PaymentKey;
import weldalin.ecosafe.air.payment.TransportPayment;
import weldalin.ecosafe.air.payment.TransportPaymentController;
import weldalin.ecosafe.air.payment.TransportPaymentDetails;
import weldalin.ecosafe.air.payment.TransportPaymentFuel;
import weldalin.ecosafe.air.payment.TransportPaymentPackage;
import weldalin.ecosafe.air.payment.xml.TransportPaymentParser;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TransportPaymentController.class)
@Stateless
public class TransportPaymentDAO extends AbstractDao implements TransportPaymentController {
	
	static final String TABLE_NAME = "B0501";
	
	/**
	 * Only a generated ID is the primary key. The business key KODP, REG, YEAR_, KV is repeated on
	 * every fuel row, and reads, deletes and updates match on it.
	 */
	private String[][] PK_FIELDS = new String[][]{{"ID", "NUMERIC(15)"}};
	
	private String[][] FIELDS = new String[][]{
			{"KODP", "VARCHAR(20) NOT NULL"},
			{"REG", "VARCHAR(18) NOT NULL"},
			{"YEAR_", "SMALLINT NOT NULL"},
			{"KV", "SMALLINT NOT NULL"},
			{"KOD", "SMALLINT NOT NULL"},
			{"IDNORM", "NUMERIC(15) NOT NULL"},
			{"CAT", "VARCHAR(2)"},
			{"KLASS", "SMALLINT"},
			{"REGNUM", "VARCHAR(11)"},
			{"RASX", "NUMERIC(9,3)"},
			{"LGOTA", "NUMERIC(9,3)"}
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

	@Override
	protected void executeScript() {
		createForeignKey();
	}

	protected void createForeignKey() {
		try {
	
	    // Ties KODP to B0002(KOD) with cascades, so changing or deleting that code updates or
	    // removes its payment rows. Errors are rolled back and printed rather than thrown.
	    String sql = new StringBuilder("alter table ")
	    		.append(getTableName()).append(" add foreign key(KODP)")
	    		.append(" references ")
	    		.append("B0002").append("(KOD) on update cascade on delete cascade")
	    		.toString();
	    
	    Statement statement = getConnection().createStatement();
	    statement.execute(sql);
	    commit();
	   } catch (SQLException e) {
	    rollback();
	    e.printStackTrace();
	   } catch (DaoException e) {
	    rollback();
	    e.printStackTrace();
	   }	
	}
	
	public List<TransportPayment> getPaymentList(TaskParams params) throws DaoException {
		 List<TransportPayment> list = new ArrayList<TransportPayment>();
		 
		 try{

			 String where = "";	
				
				
			// Example: year y > 0, period 2, nuCode set and no regions yields " where  YEAR_=y and
			// KV=2 and KODP=?". The period filter applies only when a year is given. With no
			// filters at all, every row is read.
			if(params.getYear() > 0){
				where += " YEAR_=" + params.getYear();
					
				if(params.getPeriod() >=0)
					where+= " and KV=" + params.getPeriod();
				}	
		
				
				if(params.getNuCode() != null){
					if(where.length() > 0 )
						where += " and";
					where += " KODP=?";
				}

				// Region codes become a fragment from RegionsList.getWhere on column REG. It is
				// wrapped in parentheses so that any OR inside it stays grouped under the
				// preceding AND terms.
				if (params.getRegionCodes() != null && params.getRegionCodes().length > 0) {
				

					String s = RegionsList.getWhere(params.getRegionCodes(),
							params.isIncludeChildReg(), "REG");
					
					if (s != null && s.length() > 0) {
						if (where.length() > 0)
							where += " and";
						where += " (" + s + ")";
					}
				}
				if (where.length() > 0) {
					where = " where " + where;
				}					 
						
			
			 String sql = getSelectAllSql() + where;
			 PreparedStatement statement = prepareStatement(sql);
			 
			 HashMap<PaymentKey, TransportPaymentDetails> map = new HashMap<PaymentKey, TransportPaymentDetails>();
			 
			 try {
	        // KODP is the only placeholder in the built query, so it is parameter 1 whenever it is
	        // present.
	        if (params.getNuCode() != null)
	         statement.setString(1, params.getNuCode());
	        ResultSet rs = executeQuery(statement);
	        while(rs.next()){
	         TransportPaymentFuel d = resultSetToDetails(rs);
	         
	         PaymentKey pk = new PaymentKey(rs.getString("KODP"), rs.getString("REG"), rs.getInt("YEAR_"), rs.getInt("KV"));
	         // Rows with the same key join one TransportPaymentDetails, and its factor is fetched
	         // once, when the key is first seen. The returned list follows HashMap order, not
	         // query order.
	         TransportPaymentDetails details = map.get(pk);
	         if(details == null) {
	        	 details = new TransportPaymentDetails(pk.getNuCode(), pk.getRegion(), pk.getYear(), pk.getPeriod());
	        	 details.setFactor(getFactorDAO().getTransportFactor(details.getNuCode(), details.getYear(), details.getRegion()));
	        	 map.put(pk, details);
	         }
	         
	         details.getFuelList().add(d);
	        }
	       } finally{
	        statement.close();
	       }
	       
	       list.addAll(map.values());
			 
			 return list;
			 
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	
	}
 
 public TransportPayment getPayment(String nuCode, String region, int year, int period) throws DaoException{
  try{
   
   String sql = getSelectAllSql() + " where KODP=? and REG=? and YEAR_=? and KV=?";
   PreparedStatement statement = prepareStatement(sql);
   try{
    statement.setString(1, nuCode);
    statement.setString(2, region);
    statement.setInt(3, year);
    statement.setInt(4, period);
    
    ResultSet rs = executeQuery(statement);
    List<TransportPaymentFuel> list = new ArrayList<TransportPaymentFuel>();
    while(rs.next()){
     TransportPaymentFuel d = resultSetToDetails(rs);
     list.add(d);
    }

    // A key with no rows gives null rather than an empty payment, and findOldObject returns that
    // null as is.
    if(list.size() > 0){
     TransportPaymentDetails p = new TransportPaymentDetails(nuCode, region, year, period);
     p.getFuelList().addAll(list);
    
     p.setFactor(getFactorDAO().getTransportFactor(p.getNuCode(), p.getYear(), p.getRegion()));
     return p;
    }
    
    return null;
   } finally{
    statement.close();
   }
  } catch (ServiceLocatorException e){
   throw new DaoException(e);
  } catch (SQLException e) {
   throw new DaoException(e);
  }
 }
 
 private TransportPaymentFuel resultSetToDetails(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException {

  long idnorm  = rs.getLong("IDNORM");
  int code  = rs.getInt("KOD");
  // The Fuel comes from FuelDAO by the stored IDNORM and KOD pair. The remaining columns are
  // copied onto the wrapper.
  Fuel fuel = getFuelController().getFuel(idnorm, code);
 
  TransportPaymentFuel p = new TransportPaymentFuel(fuel);
  p.setCategory(rs.getString("CAT"));
  p.setKind(rs.getInt("KLASS"));
  p.setRegNumber(rs.getString("REGNUM"));
  p.setConsumption(rs.getDouble("RASX"));
  p.setExemption(rs.getDouble("LGOTA"));

  return p;
 }
 
 /**
  * Lazily creates one FuelDAO per instance. The same instance is handed to TransportPaymentParser
  * in createParser.
  */
 public FuelDAO getFuelController(){
  if(fuelDAO == null) fuelDAO = new FuelDAO();
  return fuelDAO;
 }
 
 private FuelDAO fuelDAO;
 
 void doRemove(TransportPayment p)throws DaoException{
  
  try{
   // Deletes every fuel row of the payment's key at once and does not commit, so callers decide
   // when to commit.
   PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where KODP=? and REG=? and YEAR_=? and KV=?");
   try{
    statement.setString(1, p.getNuCode());
    statement.setString(2, p.getRegion());
    statement.setInt(3, p.getYear());
    statement.setInt(4, p.getPeriod());
    
    executeUpdate(statement);
   } finally{
    statement.close();
   }
  } catch (SQLException e) {
   throw new DaoException(e);
  }
 }
 
 private void doInsert(TransportPayment p) throws DaoException{
  
  try{

//[ID,     KODP,     REG,     YEAR_,     KV,     KOD,     IDNORM,
//CAT,     KLASS,     REGNUM,     RASX,     LGOTA]
   
   PreparedStatement statement = prepareStatement(getInsertSql());
   
   try{
    
    // Each fuel becomes its own row with a fresh genId value, and CAT and REGNUM are cut to their
    // column widths of 2 and 11. A payment with an empty fuel list writes no rows.
    for (TransportPaymentFuel d: p.getFuelList()){
     
     statement.setLong(1, genId());
     statement.setString(2, p.getNuCode());
     statement.setString(3, p.getRegion());
     statement.setInt(4, p.getYear());
     statement.setInt(5, p.getPeriod());
     statement.setInt(6, d.getFuel().getCode());   
     statement.setLong(7, d.getFuel().getId());  
     
     statement.setString(8, truncate(d.getCategory(),2));
     statement.setInt(9, d.getKind());
     statement.setString(10, truncate(d.getRegNumber(),11)); 
     statement.setDouble(11, d.getConsumption());
     statement.setDouble(12, d.getExemption());
     
     executeUpdate(statement);
    }
    
    // A null factor leaves the stored factor untouched.
    if(p.getFactor() != null) getFactorDAO().updateTransport(p.getNuCode(), p.getYear(), p.getRegion(), p.getFactor());

   } finally{
    statement.close();
   }
  } catch (SQLException e) {
   throw new DaoException(e);
  }
 }
 
 /**
  * Replaces rather than merges: the old rows are deleted first, so fuels dropped from the list
  * disappear. Always returns 0.
  */
 long doUpdate(TransportPayment p) throws DaoException{
  doRemove(p);
  doInsert(p);
  
  return 0;
 }
 
 private int count = 0;

 /**
  * Builds time-based IDs. count runs from 0 to 98 and then wraps, so at millis 1000 the values are
  * 100000, 100001 and so on up to 100098. Up to 99 calls in one millisecond give distinct IDs, and
  * the counter belongs to this instance.
  */
 public long genId(){
  if(count == 99)
   count = 0;
  return System.currentTimeMillis()*100 + (count++);
 }
 
 /**
  * Lazily creates a FactorDAO unless one was supplied through setFactorDAO.
  */
 public FactorDAO getFactorDAO() {
  if(factorDao == null) factorDao = new FactorDAO();
  return factorDao;
 }

 public void setFactorDAO(FactorDAO factorDao) {
  this.factorDao = factorDao;
 }
 
 private FactorDAO factorDao;

	@Override
	public Factor getFactor(String nuCode, int year, String region)
		throws DaoException {

		return getFactorDAO().getTransportFactor(nuCode, year, region);
	}

	@Override
	public void setFactor(String nuCode, int year, String region, Factor f)
		throws DaoException {
		
		 getFactorDAO().updateTransport(nuCode, year, region, f);
		
	}

 /**
  * Commits the delete and the insert together. Any failure rolls both back, and exceptions that
  * are not DaoException are wrapped in one.
  */
 @Override
 public long update(TransportPayment p) throws DaoException {
  try{
   long id = doUpdate(p);
   commit();
   return id;
  } catch (DaoException e){
   rollback();
   throw e;
  }catch(Exception e){
   rollback();
   throw new DaoException(e);
  }
 }

 /**
  * Commits the delete, or rolls it back and rethrows, in the same way as update.
  */
 @Override
 public void remove(TransportPayment p) throws DaoException {
  try{
   doRemove(p);
   commit();
  } catch (DaoException e){
   rollback();
   throw e;
  }catch(Exception e){
   rollback();
   throw new DaoException(e);
  }
 }
 
 @Override
 public List<Fuel> getFuels(int year) throws DaoException {
  return new ArrayList<Fuel>(getFuelController().getList());
 }

	/**
	 * Builds one package per payment that getPaymentList finds with the same filters.
	 */
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
			throws WeldalinException {

		List<ChildPackage<?>> list = new ArrayList<ChildPackage<?>>();
		try {
			List<TransportPayment> trPayments = getPaymentList(params);
			for (TransportPayment p : trPayments) {
				ChildPackage<?> pkg = getPackage(p);
				list.add(pkg);
			}
			return list;
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

	}
	
	/**
	 * Matches the incoming payment to the stored one by its four key values. Any other object type
	 * raises UnknowObjectException.
	 */
	public Object findOldObject(Object obj) throws ImportException {
		if(obj instanceof TransportPayment){
			TransportPayment p = (TransportPayment)obj;
			try {
				return getPayment(p.getNuCode(),
						p.getRegion(), p.getYear(), p.getPeriod());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else
			throw new UnknowObjectException();

	}

	/**
	 * DELETE removes the payment's rows, and any other kind replaces them through doUpdate. No
	 * commit or rollback happens here, unlike update and remove, and each applied payment adds one
	 * log entry.
	 */
	public void importObject(ImportKind kind, Object obj,
			ProgressListener progressListener) throws ImportException {
		if (obj instanceof TransportPayment) {
			TransportPayment p = (TransportPayment)obj;		
			try {
				if (ImportKind.DELETE == kind) {
					doRemove(p);
					getLogList().add(
							log(Level.INFO, "Импорт. Удаление платы по транспорту", p, 1));
				} else {					
					doUpdate(p);
					getLogList().add(
							log(Level.INFO, "Импорт. Загрузка платы по транспорту", p,
									6));
				}
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else {
			throw new UnknowObjectException();
		}
	}

	private RegionController regionController;

	public RegionController getRegionController()
			throws ServiceLocatorException {

		if (regionController == null) {
			regionController = (RegionController) ServiceLocatorFactory
					.getLocator().getService(RegionController.class.getName());
		}
		return regionController;
	}



	/**
	 * The caption names only the year when the period is 0, and the quarter and year otherwise,
	 * followed by the region name. If the region lookup fails, the exception is printed; when no
	 * region is found, the caption ends with a bare space.
	 */
	public ChildPackage<?> getPackage(Object obj) throws ImportException {
		if (obj instanceof TransportPayment) {
			TransportPayment p = (TransportPayment) obj;	
			TransportPaymentPackage pack = new TransportPaymentPackage(p);
			Region r = null;
			try {
				r = getRegionController().getRegion(p.getRegion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String caption ="Расчет платы за выбросы передвижными объектами";
			if(p.getPeriod()==0) {
				caption += " за " +p.getYear() +"г.";
			} else {
		    caption += " за " +p.getPeriod() +" квартал " +p.getYear() +"г.";
		  }
			pack.setCaption(caption + " " + ((r != null) ? r.getName() : ""));
			return pack;
		} else {
		  throw new UnknowObjectException();
		}
	}

	public ObjectParser createParser(XMLReaderHandler parent, String name)
			throws ImportException {
		// Only the element name TransportPayment is handled. Any other name raises
		// UnknowObjectException.
		if (name.equals("TransportPayment"))
			return new TransportPaymentParser(parent, getFuelController());
		else
			throw new UnknowObjectException();
	}

	private List<LogData> logList;

	private List<LogData> getLogList() {
		if (logList == null) {
			logList = new ArrayList<LogData>();
		}
		return logList;
	}

	/**
	 * Sends the collected import log and then drops it, so the next import starts a new list.
	 */
	public void sendLog() {
		sendLog(logList);
		logList = null;
	}

	protected LogData log(Level level, String header, TransportPayment pDet,int state) {
		StringBuffer sb = new StringBuffer(header);
		sb.append(" за " + pDet.getYear());
		// The quarter is added only for a period above 0, so annual payments show just the year.
		if(pDet.getPeriod()>0)
		  sb.append(" " + pDet.getPeriod() + " кв.");
		sb.append(" природользователь "+pDet.getNuCode());
		sb.append(" регион "+pDet.getRegion());

		// slot 2 is left empty
		Object[] params = new Object[4];
		params[0] = "tableName=" + getTableName();
		params[1] = "nuCode=" + pDet.getNuCode();
		params[3] = "action=" + state;
		return new LogData(level, sb.toString(), params);
	}	
}
