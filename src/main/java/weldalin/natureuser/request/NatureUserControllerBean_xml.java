/*
 * Keeps records of nature users (coded entries with INN, OKPO, a name and an optional owner code
 * that links them into a tree) in table B0002_1. Each row holds a few searchable columns plus the
 * whole object serialized as UTF-8 XML in the INFO blob, which reads turn back into objects
 * through NatureUserHandler. insertNatureUser, updateNatureUser, deleteNatureUser and the import
 * helpers write the main row and then fan out to the region, official, attribute, description,
 * address, EREN16 and coordinate stores without committing. The public insert, update, remove,
 * changeCode and import entry points commit or roll back, and only then send the log entries
 * gathered in logList. List queries combine a SPISOKKR region join, an optional NUCOORD coordinate
 * join and a hidden-row condition controlled by isShowHide, then narrow rows in memory with the
 * values kept in filterSet and pull in missing owner ancestors; cached prepared statements are
 * dropped in connectionClose and re-prepared on next use.
 */
package weldalin.natureuser.request;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.NatureUser;
import weldalin.common.NuDataBlock;
import weldalin.common.NuDataTable;
import weldalin.common.OkatoController;
import weldalin.common.OktmoController;
import weldalin.common.RegionsList;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.ShortNatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Okved;
import weldalin.common.qualifiers.region.AddressController;
import weldalin.common.qualifiers.region.AddressControllerLocal;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.qualifiers.region.RegionControllerLocal;
import weldalin.common.qualifiers.stories.OktmoStories;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.GeoDataController;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;
import weldalin.ecosafe.natureuser.NatureUserDependence;
import weldalin.ecosafe.natureuser.NatureUserPackage;
import weldalin.ecosafe.natureuser.NuAttr;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.Nu_KatController;
import weldalin.ecosafe.natureuser.Ok29Controller;
import weldalin.ecosafe.natureuser.OkfsController;
import weldalin.ecosafe.natureuser.OkopfController;
import weldalin.ecosafe.natureuser.OkvedController;
import weldalin.ecosafe.natureuser.xml.NatureUserParser;
import weldalin.natureuser.qualifiers.GeoDataDAO;
import weldalin.natureuser.qualifiers.LegendDAO;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jfree.util.Log;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс для работы со справочником природопользователей, ориентированный на работу с XML
 */
@Stateless
@Remote(value={NatureUserController.class})
@Local(value={NatureUserControllerLocal.class})
public class NatureUserControllerBean_xml extends AbstractDao 
  implements NatureUserController, NatureUserControllerLocal {
  
	// Main table name; every query built through getTableName reads or writes this table.
	static final String TABLE_NAME = "B0002_1";
	// Keys of filterSet. REG_KEY and GEO_KEY only record that the SQL already restricted by region
	// or coordinates, and getFilterLevel reads them; they are never matched in memory.
	static final String REG_KEY = "reg";
	static final String GEO_KEY = "geo";
	static final String KOD_KEY = "kod";
	// CODE_KEY through EXT_KEY hold the values that setFilter copies from a sample NatureUser and
	// that iExecuteFilter and executeFilter then test row by row.
	static final String CODE_KEY = "code";
	static final String INN_KEY = "inn";
	static final String OKATO_KEY = "okato";
	static final String OKVED_KEY = "okved";
	static final String OKPO_KEY = "okpo";
	static final String OGRN_KEY = "ogrn";
	static final String OK29_KEY = "ok29";
	static final String NAME_KEY = "name";
	static final String EXT_KEY = "ext";

	private static final String DATE_FORMAT = "%1$td.%1$tm.%1$tY";

	// Key column spec, returned through getPkFieldsList. insertNatureUser binds KOD first and then
	// the FIELDS columns in their listed order, so the two orders must stay aligned.
	private static final String[][] PK_FIELDS = {{"KOD", "varchar(20)"}};
	
    // Non-key columns. The widths match the truncate limits used when binding, so an INN is cut to
    // 12 characters, SNAZ to 60, OWNERID to 20 and OKPO to 10; INFO carries the XML form of the
    // whole object.
    private static final String[][] FIELDS = {
		{"INN", "VARCHAR(12)"},
		{"SNAZ", "varchar(60)"},
		{"OWNERID", "varchar(20)"},
		{"OKPO", "varchar(10)"},
		{"INFO", "BLOB"}
    };

    // Select-list fragment of the short form. Callers wrap it as "SELECT " + fragment + " FROM
    // ..." and sometimes append more columns such as p.OKPO; the distinct keeps a user appearing
    // once when the region join yields several rows.
    private static final String newShortNatureUser = " distinct p.KOD, p.SNAZ, p.OWNERID, p.INN ";

    // Key-existence probe used only by existsNatureUser through the cached existsStatement.
    private static final String existsSql =
    	"select KOD from "+TABLE_NAME+" where KOD=?";
    
	// Statements cached on first use and reused with new parameters on every later call.
	// connectionClose closes them and sets them back to null, so the next call prepares them again
	// on the current connection.
	private PreparedStatement insertStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement existsStatement;
	private PreparedStatement selectStatement;
	
	// Companion stores for region links, officials and attributes. Both constructors create them,
	// createIfNotExists creates their tables, and the write, delete and changeCode paths keep them
	// in step with the main row.
	private RegionsDAO regionsDao;
	private OfficialsDAO officialsDao;
	private NuAttributeDAO attributeDao;
	
	// Cached result of the service lookup in getController.
	private Object self;
	
	protected RegionController regionController;
	private AddressController addressController;
	private OkfsController okfsController;
	private OkopfController okopfController;
	private OkvedController okvedController;
	private Ok29Controller ok29Controller;
	
	// Plain flag exposed through isReadOnly and setReadOnly; no query in this class reads it.
	private boolean readOnly;
	
	private NuAttrListDAO nuAttrListDAO;
	private NatureAttributeGroupDAO nuAttrGroupDAO;
	private SecurityController securityController;
	private OkatoController okatoController;
	private Nu_KatController nu_katController;
	private OktmoController oktmoController;
	private NatureUserDescrDAO descrDAO;
	// Log entries collected during multi-step operations. removeNatureUser and importData reset it
	// to null before starting, fill it through getLogList, and send it only after commit, so a
	// rolled-back run sends nothing.
	private List<LogData> logList;
	private NuDataCheckDAO nuDataCheckDAO;
	private ErenDAO erenDAO;
	private LegendController legendController;
	private GeoDataController coordController;
	// Current in-memory filter: key to list of values. getNatureUserByAll and
	// getFullNatureUserByAll clear it first, but the getINatureUserList variants never clear it,
	// so they apply whatever filters remain from the previous search.
	private HashMap<String, ArrayList<String>> filterSet;
	private List<String> conf;
	// Holds the last value computed by getONVCategory.
	private int onvCat;
	private String selectedNu;
	// When false, queries add the condition GNV(HIDE)<>1 so hidden rows are skipped. showHide sets
	// it, and it stays in force for every later query on this instance.
	private boolean isShowHide = false;
	private OktmoStories oktmoStories;
	
	// Passes the same DbSource to the base DAO and to the three companion DAOs, so their writes
	// join one connection and commit together.
	public NatureUserControllerBean_xml(DbSource connection) {
		super(connection);
		regionsDao = new RegionsDAO(connection);
		officialsDao = new OfficialsDAO(connection);
		attributeDao = new NuAttributeDAO(connection);
	}
	
	// Container constructor; the companion DAOs are created without an explicit connection here.
	public NatureUserControllerBean_xml() {
		regionsDao = new RegionsDAO();
		officialsDao = new OfficialsDAO();
		attributeDao = new NuAttributeDAO();
	}
	
	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	public String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}
	
	// Returns an empty string when the security controller is missing or the principal cannot be
	// read, because any exception, including one from a null controller, is caught.
	protected String getPrincipalName() {
		try {
			return getSecurityController().getPrincipal().getName();
		}
		catch (Exception e) {
			return "";
		}
	}
	
	// Loads the short form by exact key, including OKPO, and marks whether the user has children.
	// Returns null when no row matches or any exception occurs; the exception is only printed.
	public INatureUser findINatureUser(String id) {
  		try {
  			String query = "SELECT " + newShortNatureUser + ", p.OKPO FROM " +getTableName()+" p where p.KOD=?";
  			PreparedStatement selectStatement = prepareStatement(query);
  			selectStatement.setString(1, id);
  			ResultSet rs = executeQuery(selectStatement);
  			try {
  				if (rs.next()) {
  					// resultSetXmlToShortNu also runs a child-count query, so each lookup costs
  					// two queries.
  					return resultSetXmlToShortNu(rs);
  				}
  			}
  			finally {
  				rs.close();
  			}
  		}
  		catch (Exception e) {
  			e.printStackTrace();
  		}
  		return null;
	}
	

	// Loads the full form by key through the cached selectStatement built from getSelectSql.
	// resultSetToNu then parses the INFO XML. Returns null when the key is absent or on any error.
	public NatureUser findNatureUser(String id) {
		try {
			// The statement is prepared once and then only rebound, so the query text cannot
			// change between calls.
			if (selectStatement == null) {
				String sqlStr = getSelectSql();
				selectStatement = prepareStatement(sqlStr);
			}
			selectStatement.setString(1, id);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					return resultSetToNu(rs, id);
				}
			}
			finally {
				rs.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Same key lookup and cached statement as findNatureUser, routed through the three-argument
	// resultSetToNu with useConf set to true.
	public NatureUser findConfNatureUser(String id){
		try {
			if (selectStatement == null) {
				String sqlStr = getSelectSql();
				selectStatement = prepareStatement(sqlStr);
			}
			selectStatement.setString(1, id);

			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					 return resultSetToNu(rs, id, true);	                             	
				}
			}
			finally {
				rs.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	// Takes the key from the KOD column, so the result set must include KOD as well as the columns
	// that the three-argument form reads.
	private NatureUser resultSetToNu(ResultSet rs) throws SQLException, DaoException {
		return resultSetToNu(rs, rs.getString("KOD"));
	}
            
	// Returns true when the result set has a column with this name. ResultSet.findColumn throws
	// SQLException for an unknown label, which becomes false here.
	private boolean checkField(ResultSet rs, String fieldName) {
		try {
			rs.findColumn(fieldName);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	
	private NatureUser resultSetToNu(ResultSet rs, String id) throws SQLException, DaoException {
		return resultSetToNu(rs, id, false);
	}		
	
	// Sets the key from the argument and INN and SNAZ from their columns, then lets fillNuFields
	// apply everything stored in the INFO XML on top of them. Needs INN, SNAZ and INFO in the
	// select list.
	private NatureUser resultSetToNu(ResultSet rs, String id, boolean useConf) 
			throws SQLException, DaoException {
		NatureUser nu = new BaseNatureUser(id);
		nu.setInn(rs.getString("INN"));
		nu.setName(rs.getString("SNAZ"));
	
		Blob blob = rs.getBlob("INFO");	
	
		// A null INFO blob yields a user with only the key, INN and name set.
		if (blob != null) { 		
			try {
				// Opening the stream first surfaces an unreadable blob as an SQLException, which
				// is caught below, so the user is still returned with its column values.
				blob.getBinaryStream();
				fillNuFields(nu, rs.getBlob("INFO"));
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}		
		
		return nu;
	}
	
	// Sets existsChilds from a count of rows whose OWNERID equals this key; a count of 3 gives
	// true and 0 gives false. If the query fails, the flag keeps its previous value and the error
	// is only printed.
	private void checkChilds(INatureUser nu) {
		try {
			PreparedStatement checkChild = prepareStatement("select count(*) from b0002 where OWNERID=?");
			try {
				checkChild.setString(1, nu.getId());
				ResultSet rs = executeQuery(checkChild);
				try {
					if (rs.next()) {
						nu.setExistsChilds(rs.getInt(1) > 0);
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				checkChild.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Writes a new main row and its dependent data without committing; callers such as insert,
	// update and importNatureUser decide on commit or rollback. The main row goes first, so a
	// failure there stops before any dependent store is touched.
	public void insertNatureUser(NatureUser nu) 
			throws SQLException, DaoException, WeldalinException {
		if (insertStatement == null) {
			insertStatement = prepareStatement(getInsertSql());
		}
		int i = 1;
        // Each value is trimmed, then cut to its column width. A 25-character code keeps its first
        // 20 characters, and a null stays null because both trim and truncate pass it through.
        insertStatement.setString(i++, truncate(trim(nu.getId()), 20));
        insertStatement.setString(i++, truncate(trim(nu.getInn()), 12));
        // SNAZ falls back to the full name when the short name is null or empty; for example, a
        // name "" with full name "Northern Plant" stores "Northern Plant", cut to 60 characters.
        insertStatement.setString(i++, truncate(trim(nu.getName()!=null&&
        		nu.getName().length()>0?nu.getName():nu.getFullName()), 60));
        insertStatement.setString(i++, truncate(nu.getOwnerId(), 20));
        insertStatement.setString(i++, truncate(nu.getOkpo(), 10));

        // The whole object, including fields that have no column of their own, is kept as XML in
        // INFO; fillNuFields reads it back.
        String xml = nu.toXML();
        // The declaration names UTF-8, matching both the byte encoding on the next line and the
        // decoding in fillNuFields.
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"+xml;
        InputStream in;
		try {
			in = new ByteArrayInputStream( xml.getBytes( "UTF-8" ) );
			// For a ByteArrayInputStream, available() returns the full byte count. This differs
			// from xml.length() whenever Cyrillic text is present, since each such character takes
			// two bytes in UTF-8.
			insertStatement.setBinaryStream(i++, in, in.available());
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		// Dependent stores follow only after the main row exists, so they always refer to a stored
		// key.
		executeUpdate(insertStatement);
		officialsDao.update(nu);
		attributeDao.update(nu);
		// A null description leaves any stored description untouched, while a non-null one, even
		// empty, replaces it.
		if (nu.getDescription() != null) {
			getDescrDAO().setDescr(nu.getId(), nu.getDescription());
		}
		// Uses the removing form, so any of the three address slots that is null in nu is deleted
		// from the address store.
		updateAddress(nu);		
		if (nu.getNumberAir() != null){			
			updateReg863Number(nu);
		}
		// The coordinate record is tied to the user by setting its code to the user's key before
		// saving, so a GeoData built with another code is re-keyed.
		if (nu.getGeoData() != null) {
			nu.getGeoData().setNuCode(nu.getId());
			getCoordController().save(nu.getGeoData());
		}
	}
        
		// Null-tolerant trim: returns null for null, so the truncate calls after it still receive
		// null.
		private String trim(String s) {
			if (s != null)
				return s.trim();
			return s;
		}
            
		// Inserts only the short columns (INN, SNAZ, OKPO, OWNERID, KIND, KOD) with no INFO blob,
		// then the region links. Used by updateINu, importINatureUser and checkOwner; the caller
		// commits.
		public void insertINatureUser(INatureUser nu)
				throws SQLException, DaoException, WeldalinException {
			// The add permission is checked before any statement runs.
			getSecurityController().canAddNu();
			// KOD is the last column here so that setINuStatement can bind both this insert and
			// the update, where KOD sits last in the WHERE clause.
			PreparedStatement statement = prepareStatement("insert into "+getTableName()+
					"(INN, SNAZ, OKPO, OWNERID, KIND, KOD) values (?,?,?,?,?,?)");
			try {
				setINuStatement(nu, statement);
				executeUpdate(statement);
			}
			finally {
				statement.close();
			}
			regionsDao.insert(nu);
			// Sends the log entry right away with action code 0, the code the other add paths use,
			// rather than collecting it in logList.
			sendLog(log(Level.INFO, "\u0420\u201d\u0420\u0455\u0420\u00b1\u0420\u00b0\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0457\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u0457\u0421\u0402. "+nu.getName()+
					" "+nu.getId(), nu, 0));
			// As in insertNatureUser, attached coordinates are re-keyed to this user before
			// saving.
			if (nu.getGeoData() != null) {
				nu.getGeoData().setNuCode(nu.getId());
				getCoordController().save(nu.getGeoData());
			}
		}

		// Rewrites only the short columns of an existing row found by KOD; the INFO XML and the
		// other dependent stores stay as they were, apart from the region links.
		public void updateINatureUser(INatureUser nu) throws SQLException, DaoException {
			PreparedStatement statement = prepareStatement("update "+getTableName()+
					" set INN=?, SNAZ=?, OKPO=?, OWNERID=?, KIND=? where KOD=?");
	        try {
	        	setINuStatement(nu, statement);
				executeUpdate(statement);
	        }
	        finally {
		    	statement.close();
	        }
	        regionsDao.update(nu);
		}

		// Binds six parameters in the order INN, SNAZ, OKPO, OWNERID, KIND, KOD, which both the
		// insert and the update statements above follow. INN, name and key are trimmed, while OKPO
		// and owner are only truncated.
		private void setINuStatement(INatureUser nu, PreparedStatement statement)
				throws SQLException {
			int i = 1;
			statement.setString(i++, truncate(trim(nu.getInn()), 12));
			statement.setString(i++, truncate(trim(nu.getName()), 60));
			statement.setString(i++, truncate(nu.getOkpo(), 10));
			statement.setString(i++, truncate(nu.getOwnerId(), 20));
			statement.setInt(i++, nu.getKind());
	        statement.setString(i++, truncate(trim(nu.getId()), 20));
		}
	
        // Full-form counterpart of insertNatureUser for an existing row, with the same bindings
        // and XML handling. It also refreshes region links and EREN16 registration data. It does
        // not commit.
        public void updateNatureUser(NatureUser nu) throws SQLException, DaoException {
            if (updateStatement == null) {
                updateStatement = prepareStatement(getUpdateSql());
            }
            int i = 1;
            // INN is truncated here without trimming, so surrounding spaces are kept, unlike the
            // insert path.
            updateStatement.setString(i++, truncate(nu.getInn(), 12));
            updateStatement.setString(i++, truncate(trim(nu.getName()!=null&&
            		nu.getName().length()>0?nu.getName():nu.getFullName()), 60));
            updateStatement.setString(i++, truncate(nu.getOwnerId(), 20));
            updateStatement.setString(i++, truncate(nu.getOkpo(), 10));
            
            
            String xml = nu.toXML();
    		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"+xml;
            InputStream in;
    		try {
    			in = new ByteArrayInputStream( xml.getBytes( "UTF-8" ) );
    			updateStatement.setBinaryStream(i++, in, in.available());
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            
            // The main row is written first; the dependent stores below then use the same key.
            executeUpdate(updateStatement);
            regionsDao.update(nu);
            officialsDao.update(nu);
            attributeDao.update(nu);
    		if (nu.getDescription() != null) {
    			getDescrDAO().setDescr(nu.getId(), nu.getDescription());
    		}            
            updateAddress(nu);
    		// Runs on every update. Its own errors are printed and swallowed, so a failing EREN16
    		// write does not stop the rest of this method.
    		updateReg553(nu);
    		// Errors from the air-number update are printed and ignored, so the coordinate save
    		// below still runs.
    		try{
    			updateReg863Number(nu);
    		} catch(Exception e){
    			e.printStackTrace();
    		}
    		if (nu.getGeoData() != null) {
    			nu.getGeoData().setNuCode(nu.getId());
    			getCoordController().save(nu.getGeoData());
    		}
        }
        
        // Inserts or updates the single EREN16 row for this user's code. It looks the row up
        // first, updates it when the returned KODP equals the key, and inserts otherwise. SQL and
        // DAO errors are printed and not rethrown.
        private void updateReg553(NatureUser nu) {
        	PreparedStatement statement;
        	boolean rec = false;
        	try {
        		String selectSql = "Select KODP from EREN16 where KODP=?";
				statement = prepareStatement(selectSql);
	            statement.setString(1, nu.getId());

	            ResultSet rs=statement.executeQuery();
	            // The row exists when the select returns the same code; otherwise rec stays false
	            // and the insert branch runs.
	            if(rs.next()){	            	
	            	if (rs.getString(1).equals(nu.getId())){
	            		rec = true;
	            	} else if (rs.getString(1).equals("")){
	            		rec = false;
	            	}	            		            	
	            }
	            statement.close();	           
	            
	            if (!rec){ // если записи нет 
		    		try {
						String insertSql = "INSERT INTO EREN16(KODP, KT, KP, PN, PO, DATER) VALUES(?,?,?,?,?,?)";
						statement = prepareStatement(insertSql);
			            statement.setString(1, nu.getId());
			            
			            // A null or blank first part is stored as "00" and a blank second part as
			            // "0000"; for example, "  " trims to empty and becomes "00". The third and
			            // fourth parts are stored as given, null included.
			            statement.setString(2, (nu.getNumberReg553_1() != null&& !"".equals(nu.getNumberReg553_1().trim()))?nu.getNumberReg553_1():"00");
			            statement.setString(3, (nu.getNumberReg553_2() != null && !"".equals(nu.getNumberReg553_2().trim()))?nu.getNumberReg553_2():"0000");
			            statement.setString(4, nu.getNumberReg553_3());
			            statement.setString(5, nu.getNumberReg553_4());
			            // java.util.Date is converted through its millisecond value; a null date
			            // is bound as SQL NULL.
			            statement.setDate(6, (nu.getDateReg553() != null)?
			            		new Date(nu.getDateReg553().getTime()):null); 
		        
			            executeUpdate(statement);
		    		} finally {
		    			statement.close();
		    		}	            	
	            } else { //если существует
	            	try {
						String updateSql = "UPDATE EREN16 SET KT=?, KP=?, PN=?, PO=?, DATER=? WHERE KODP=?";
						statement = prepareStatement(updateSql);
			            statement.setString(1, (nu.getNumberReg553_1() != null && !"".equals(nu.getNumberReg553_1().trim()))?nu.getNumberReg553_1():"00");
			            statement.setString(2, (nu.getNumberReg553_2() != null && !"".equals(nu.getNumberReg553_2().trim()))?nu.getNumberReg553_2():"0000");
			            statement.setString(3, nu.getNumberReg553_3());
			            statement.setString(4, nu.getNumberReg553_4());
			            statement.setDate(5, (nu.getDateReg553() != null)?
			            		new Date(nu.getDateReg553().getTime()):null); 
		        
			            statement.setString(6, nu.getId());		          
			            executeUpdate(statement);
		    		} finally {
		    			statement.close();
		    		}
	            	
	            }			           
	            
			} catch (SQLException | DaoException e) {
				e.printStackTrace();
			} 
            
                
        }        
        
		// Builds the lightweight ShortNatureUser and flags children. Needs KOD, SNAZ, OWNERID, INN
		// and OKPO in the select list, which findINatureUser and getOwnersPath both supply.
		private INatureUser resultSetXmlToShortNu(ResultSet rs) throws SQLException, DaoException {
	    	INatureUser nu = new ShortNatureUser(rs.getString("KOD"),
	    			rs.getString("SNAZ"),	rs.getString("OWNERID"),
	    			rs.getString("INN"), rs.getString("OKPO"));
	    	checkChilds(nu);
	    	return nu;
	    }

		// Reads the whole INFO blob into memory, decodes it as UTF-8 and SAX-parses it into the
		// given object through NatureUserHandler. Parse and IO errors are only printed, so nu
		// keeps whatever was applied before the failure.
		private void fillNuFields(NatureUser nu, Blob blob){
			if (blob != null) {
				try {

					InputStream stream = blob.getBinaryStream();
					try {

						// The buffer is sized from the blob length cast to int, so the whole
						// content is read in one piece.
						byte[] bytes = new byte[(int)blob.length()];
						// readFully keeps reading until the array is full, because a single read
						// may return fewer bytes; a stream shorter than the blob length ends in
						// EOFException, which is caught below.
						new DataInputStream(stream).readFully(bytes);

						String xml = new String(bytes, "UTF-8");
						SAXParserFactory factory = SAXParserFactory.newInstance();
						try {
							// stored XML never needs external entities
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							SAXParser saxParser = factory.newSAXParser();
							// The handler writes into the same nu instance, so the caller's object
							// is filled in place and nothing needs to be returned.
							NatureUserHandler handler = new NatureUserHandler(nu);

							StringReader reader = new StringReader(xml);
							// Parsing goes through a StringReader because the bytes are already
							// decoded; the XML declaration's encoding no longer affects decoding
							// at this point.
							saxParser.parse(new InputSource(reader), handler);
						}
						catch (ParserConfigurationException|SAXException e) {
							e.printStackTrace();
						}
					}          
					finally {
						stream.close();
					}

				}
				catch (SQLException|IOException e) {
					e.printStackTrace();
				}
			}
		}

	// Maps a row to a BaseNatureUser with the short columns plus KIND, OKCM, REGR, NU_KAT, OKOH1
	// and OK29, so the select must include all of them. getInt turns NULL into 0 for KIND and
	// NU_KAT. One child-count query is run per row.
	private INatureUser resultSetToShortBaseNu(ResultSet rs) throws SQLException, DaoException {
		BaseNatureUser nu = new BaseNatureUser(rs.getString("KOD"));
		nu.setName(rs.getString("SNAZ"));
		nu.setOwnerId(rs.getString("OWNERID"));
		nu.setInn(rs.getString("INN"));
		nu.setOkpo(rs.getString("OKPO"));
		nu.setKind(rs.getInt("KIND"));
		nu.setOkato(rs.getString("OKCM"));
		nu.setOgrn(rs.getString("REGR"));
		nu.setNu_Kat(rs.getInt("NU_KAT"));
		nu.setOkved(rs.getString("OKOH1"));
		nu.setOk29(rs.getString("OK29"));
		checkChilds(nu);
		return nu;
	}

		
		// Same mapping as resultSetToShortBaseNu, used by the list methods when baseNu is false or
		// not offered.
		private INatureUser resultSetToShortNu(ResultSet rs) throws SQLException, DaoException {
			BaseNatureUser nu = new BaseNatureUser(rs.getString("KOD"));
			nu.setName(rs.getString("SNAZ"));
			nu.setOwnerId(rs.getString("OWNERID"));
			nu.setInn(rs.getString("INN"));
			nu.setOkpo(rs.getString("OKPO"));
			nu.setKind(rs.getInt("KIND"));
			nu.setOkato(rs.getString("OKCM"));
			nu.setOgrn(rs.getString("REGR"));
			nu.setNu_Kat(rs.getInt("NU_KAT"));
			nu.setOkved(rs.getString("OKOH1"));
			nu.setOk29(rs.getString("OK29"));
	    	checkChilds(nu);
	    	return nu;
	    }
	    
	    // Reads the OKOH1 column directly; the short mappers store the same column as okved. A
	    // null or empty code returns null without a query, and so do a missing row and an SQL
	    // error.
	    public String getOkvedCode(String id){
  			if ((id == null) || ("".equals(id)))
  				return null;
  			try {
  				PreparedStatement selectStatement = prepareStatement(
  						"select OKOH1 from " + getTableName() + " where KOD=?");
  				try {
  					selectStatement.setString(1, id);
  					ResultSet rs = executeQuery(selectStatement);
  					if (rs.next()) {
  						return rs.getString(1);
  					}
  				}
  				finally {
  					selectStatement.close();
  				}
  			} catch (SQLException e) {
  				e.printStackTrace();
  			} catch (DaoException e) {
  				e.printStackTrace();
  			}
  			return null;
	    }
	    
	    // Same pattern as getOkvedCode for the OK29 column.
	    public String getOk29Code(String id){
  			if ((id == null) || ("".equals(id)))
  				return null;
  			try {
  				PreparedStatement selectStatement = prepareStatement(
  						"select OK29 from " + getTableName() + " where KOD=?");
  				try {
  					selectStatement.setString(1, id);
  					ResultSet rs = executeQuery(selectStatement);
  					if (rs.next()) {
  						return rs.getString(1);
  					}
  				}
  				finally {
  					selectStatement.close();
  				}
  			} catch (SQLException e) {
  				e.printStackTrace();
  			} catch (DaoException e) {
  				e.printStackTrace();
  			}
  			return null;
	    }
        
        // Checked insert of a full user. The security check gets the new code in slot 0 and null
        // in slot 1; when it refuses, nothing is written and nothing is logged. On success it
        // commits, then logs action 0.
        public void insert(NatureUser nuDetails) throws WeldalinException {
			try {
				String[] codes = new String[2];
				codes[0] = nuDetails.getId();
				if (getSecurityController().valid(NatureUserController.class, codes)) {
					insertNatureUser(nuDetails);
					commit();
					
			        sendLog(log(Level.INFO, "Добавление предприятия " + nuDetails.getName()+
			                " "+nuDetails.getId(), nuDetails, 0));
				}
			}
			catch(SQLException e) {
				// SQL and DAO failures roll back the main row and the dependent writes together
				// before being rewrapped.
				rollback();
				throw new WeldalinException(e);
			}
			catch(DaoException e) {
				rollback();
				throw new WeldalinException(e);
			}
		}
        
        // Upsert of a full user. An existing key goes through the security check and
        // updateNatureUser, and a new key goes straight to insertNatureUser. The method then
        // commits and logs action 6 for a change or 0 for an addition. A null user or null key is
        // ignored.
        public void update(NatureUser nuDetails) throws WeldalinException {
            if (nuDetails == null || nuDetails.getId()==null)
            	return;
        	try {
        		boolean exists = existsNatureUser(nuDetails.getId());
        		if (exists) {
        			String[] codes = new String[2];
        			codes[0] = nuDetails.getId();
        			codes[1] = nuDetails.getId();
        			// Both code slots carry the same key, since the code itself does not change
        			// here.
        			if (getSecurityController().valid(NatureUserController.class, codes)) {
        				updateNatureUser(nuDetails);
        			}
        		}
        		else {
    				insertNatureUser(nuDetails);
        		}
				commit();
				if (exists) {
					sendLog(log(Level.INFO, "Изменение предприятия " + nuDetails.getName() +
		        			" " + nuDetails.getId(), nuDetails, 6));
				}
				else {
					sendLog(log(Level.INFO, "Добавление предприятия " + nuDetails.getName()+
			                " "+nuDetails.getId(), nuDetails, 0));
				}
			}
			catch(WeldalinException e) {
				// WeldalinException is rethrown as it is after rollback, so callers see the
				// original message; any other exception is wrapped.
				rollback();
				throw e;
			}
			catch(Exception e) {
				rollback();
				throw new WeldalinException(e);
			}
        }

        // Short-form counterpart of update with the same steps, using updateINatureUser or
        // insertINatureUser.
        public void updateINu(INatureUser nu) throws WeldalinException {
            if (nu == null || nu.getId()==null)
            	return;
        	try {
        		boolean exists = existsNatureUser(nu.getId());
        		if (exists) {
        			String[] codes = new String[2];
        			codes[0] = nu.getId();
        			codes[1] = nu.getId();
        			if (getSecurityController().valid(NatureUserController.class, codes)) {
        				updateINatureUser(nu);
        			}
        		}
        		else {
    				insertINatureUser(nu);
        		}
				commit();
				if (exists) {
					sendLog(log(Level.INFO, "Изменение предприятия "+nu.getName()+
		        			" "+nu.getId(), nu, 6));
				}
				else {
					sendLog(log(Level.INFO, "Добавление предприятия "+nu.getName()+
				              " "+nu.getId(), nu, 0));
				}
			}
			catch(WeldalinException e) {
				rollback();
				throw e;
			}
			catch(Exception e) {
				rollback();
				throw new WeldalinException(e);
			}
		}
	
	// Returns the stored user, or a new BaseNatureUser holding only the key when none exists;
	// nothing is written. A null or empty code returns null.
	public NatureUser createNatureUser(String id) {
		if ((id == null) || ("".equals(id)))
			return null;
		NatureUser nuDetails = null;
		nuDetails = findNatureUser(id);
		if (nuDetails == null) {
			nuDetails = new BaseNatureUser(id);
		}
		return nuDetails;
	}
	
	// Removing variant: slots missing in nuDetails are deleted from the address store.
	private void updateAddress(NatureUser nuDetails) {
		updateAddress(nuDetails, true); 
	}
		
	// Walks address slots 0, 1 and 2. A present slot is updated; an absent slot is removed only
	// when remove is true, so the non-removing form leaves stored addresses alone.
	private void updateAddress(NatureUser nuDetails, boolean remove) {
		for (int i=0; i<=2; i++) {
			Address a = nuDetails.getAddress(i);
			if (a != null) {
				getAddressController().update(nuDetails.getId(), i, a);
			}
			else if (remove) {
				getAddressController().remove(nuDetails.getId(), i);
			}
		}
	}
	
	// Copies stored addresses into slots 0 to 2 and skips empty ones, so addresses already set on
	// the object stay when the store has none. The list must have at least three entries.
	private void selectAddress(NatureUser nuDetails) {
		if (nuDetails == null || getAddressController() == null) {
			return;
		}
		Address[] list = getAddressController().list(nuDetails.getId());
		for (int i=0; i<=2; i++) {
			Address a = list[i];
			if (a != null) {
				nuDetails.setAddress(i, a);
			}
		}
	}
	
	
	// Deletes the main row and then the data keyed by this code in every dependent store,
	// including every NatureUserDependence the locator returns. It neither commits nor touches
	// child users; doRemoveNatureUser handles both. A null code is ignored.
	public void deleteNatureUser(String id) throws DaoException, WeldalinException {
		if (id == null)
			return;
		getSecurityController().canAddNu();
		try {
			if (deleteStatement == null) {
				deleteStatement = prepareStatement(getDeleteSql());
			}
			deleteStatement.setString(1, id);
			executeUpdate(deleteStatement);
			getAddressController().remove(id);
			regionsDao.remove(id);
			officialsDao.remove(id);
			attributeDao.remove(id);
			getCoordController().delete(id);
			// Each registered dependence removes its own data for the code, so stores outside this
			// class stay in step.
			List<NatureUserDependence> list = ServiceLocatorFactory.getLocator().getNuDependences();
			for (NatureUserDependence nud : list) {
				nud.deleteNatureUser(id);
			}
		}
		catch (SQLException e) {
			throw new DaoException(e);
		}
		catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	// Deletes a user and its whole subtree in one transaction, then sends the collected log
	// entries. An unknown code does nothing. The log is sent only after commit.
	public void removeNatureUser(String id) throws WeldalinException {
		INatureUser nu = findINatureUser(id);
		if (nu != null) {
	    	try {
	    		logList = null;
	    		doRemoveNatureUser(nu);
				commit();
				
				sendLog(getLogList());
				logList = null;
			}
			catch(WeldalinException e) {
				rollback();
				throw e;
			}
			catch(Exception e) {
				rollback();
				throw new WeldalinException(e);
			}
		}
	}
	
	
	// Depth-first removal: deletes this user, lists its direct children through the three-argument
	// getINatureUserList and recurses into each. The log entry is added after the children's, so
	// for parent P with child C the log reads C, then P.
	public void doRemoveNatureUser(INatureUser nu) throws WeldalinException {
		try {
			deleteNatureUser(nu.getId());
			// The child listing honours isShowHide and any filters left in filterSet, so only the
			// children it returns are removed in this pass.
			List<INatureUser> list = getINatureUserList(null, false, nu.getId());
			for (INatureUser child : list) {
				doRemoveNatureUser(child);
			}
			getLogList().add(log(Level.INFO, "Удаление предприятия "+nu.getName()+
				" "+nu.getId(), nu, 1));
		}
		catch(WeldalinException e) {
			throw e;
		}
		catch(Exception e) {
			throw new WeldalinException(e);
		}
	}
	
  // Creates the list on first use after a reset, so callers can always append to it.
  private List<LogData> getLogList() {
  	if (logList == null) {
  		logList = new ArrayList<LogData>();
  	}
  	return logList;
  }
	
	// Full users of every row, ordered by key. Any error is printed and ends the loop, returning
	// the rows read so far.
	public List<NatureUser> getAllNatureUser() {
		List<NatureUser> result = new ArrayList<NatureUser>();
  		try {
  			PreparedStatement selectAllStatement =
  				prepareStatement(getSelectAllSql()+ " order by KOD");
  			try {
  	  			ResultSet rs = executeQuery(selectAllStatement);
  	  			try {
  	  				while (rs.next()) {
  	  					result.add(resultSetToNu(rs));
  	  				}
  	  			}
  	  			finally {
  	  				rs.close();
  	  			}
  			}
  			finally {
  				selectAllStatement.close();
  			}
  		}
  		catch (Exception e) {
  			e.printStackTrace();
  		}
  		return result;
	}

	// Short form of every row ordered by the first column, the key. Errors are printed and the
	// partial list is returned.
	public List<INatureUser> getAllINatureUser() {
		List<INatureUser> result = new ArrayList<INatureUser>();
  		try {
  			String sql = "SELECT " + newShortNatureUser+ " FROM " +
			      getTableName()+" p ORDER BY 1";
  			PreparedStatement selectAllStatement = prepareStatement(sql);
  			try {
  	  			ResultSet rs = executeQuery(selectAllStatement);
  	  			try {
  	  				while (rs.next()) {
  	  					result.add(resultSetToShortNu(rs));
  	  				}
  	  			}
  	  			finally {
  	  				rs.close();
  	  			}
  			}
  			finally {
  				selectAllStatement.close();
  			}
  		}
  		catch (Exception e) {
  			e.printStackTrace();
  		}
  		return result;
	}
	
	// Counts rows whose key starts with nuCode; for example, "01" matches "01", "0105" and
	// "010203". Hidden rows are excluded unless isShowHide is set. A null nuCode becomes the
	// pattern "null%" through string concatenation.
	public int getCount(String nuCode) throws WeldalinException {		
		String query = "SELECT COUNT(*) FROM " +
			getTableName()+" WHERE KOD LIKE ?"+
			(isShowHide?"":" and GNV(HIDE)<>1 ");
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				stat.setString(1, nuCode+"%");
				ResultSet rs = executeQuery(stat);
				if (rs.next()) {
					return rs.getInt(1);
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return 0;
	}

	// Counts prefix-matching rows that have no child rows, the leaves of the tree; this count does
	// not apply the hidden-row condition.
	public int getLicCount(String nuCode) throws WeldalinException {
		String query = "SELECT COUNT(*) FROM " +
			getTableName()+" a WHERE KOD LIKE ? "+
			"and (not exists(select * from " +
			getTableName()+" where OWNERID=a.KOD))";
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				stat.setString(1, nuCode+"%");
				ResultSet rs = executeQuery(stat);
				if (rs.next()) {
					return rs.getInt(1);
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return 0;
	}
	
	// Single short user by key with the extended columns. Returns null when the row is missing,
	// hidden while isShowHide is false, or on an SQL or DAO error.
	private INatureUser getNatureUser(String kod) {
		String sql = "SELECT " + newShortNatureUser+ " FROM " +getTableName()+" p where p.KOD=?"+
		(isShowHide?"":" and GNV(HIDE)<>1 ");
		try {
			PreparedStatement one = prepareStatement(sql);
			try {
				one.setString(1, kod);
				ResultSet rs = executeQuery(one);
				if (rs.next()) {
					return resultSetToShortBaseNu(rs);
				}
			}
			finally {
				one.close();
			}
		}
		catch (SQLException|DaoException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// True means the value is absent, as for a user with no owner; null and "" both count.
	private boolean checkId(String id) {
		if ((id == null) || ("".equals(id)))
			return true;
		return false;
	}
	
	// Builds a forest of users: loads matching rows, splits them into top-level users and users
	// with an owner, and hangs each child under its parent. Parents that the query did not return
	// are loaded one by one until a top-level ancestor is reached. Only the roots are returned,
	// sorted.
	public List<INatureUser> getINatureUserTopList(String[] regions,
			boolean includeChilds) throws WeldalinException {
		String whereReg = "";
		if ((regions != null) && (regions.length>0)) {
			// RegionsList builds the region condition on r.NGDU; the regions are also recorded
			// under REG_KEY for getFilterLevel, without clearing earlier filters.
			whereReg = RegionsList.getWhere(regions, includeChilds, "r.NGDU");
			putFilter(REG_KEY, regions);
		}
		String query = "SELECT "+newShortNatureUser+" FROM " +
				getTableName()+" p ";

		String where = "";
		if (whereReg.length() > 0) {
			query += " left join SPISOKKR r on p.KOD=r.KODP ";
			where += "("+whereReg+")";
		}
		// Without child levels, only rows with no owner qualify. With regions, for example, the
		// WHERE becomes "(region condition) and p.OWNERID is null".
		if (!includeChilds) {
			if ("".equals(where))
				where = " p.OWNERID is null ";
			else
				where += " and p.OWNERID is null ";
		}
		
		// The hidden-row condition is appended in both branches, so the query has a WHERE clause
		// whenever isShowHide is false.
		if (where.length() > 0)
			query += " where " +where+(isShowHide?"":" and GNV(HIDE)<>1 ");
		else
			query += (isShowHide?"":" where GNV(HIDE)<>1 ");

  		List<INatureUser> result = new ArrayList<INatureUser>();
  		Map<String, INatureUser> topMap = new HashMap<String, INatureUser>();
  		Map<String, INatureUser> childMap = new HashMap<String, INatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					INatureUser nu = resultSetToShortBaseNu(rs);
					// Rows with a null or empty owner are roots; every other row waits in childMap
					// until its parent is found.
					if (checkId(nu.getOwnerId()))
						topMap.put(nu.getId(), nu);
					else
						childMap.put(nu.getId(), nu);
				}
			}
			finally {
				stat.close();
			}
			// Only in the child-level case can rows have owners, because otherwise the SQL already
			// restricted to p.OWNERID is null.
			if (includeChilds) {
				List<INatureUser> notFound = new ArrayList<INatureUser>();
				for (INatureUser nu : childMap.values()) {
					INatureUser parent = topMap.get(nu.getOwnerId());
					// A parent may itself be a child row, so nested levels attach to each other
					// regardless of the order in which rows arrived.
					if (parent == null)
						parent = childMap.get(nu.getOwnerId());
					if (parent == null)
						notFound.add(nu);
					else {
						if (parent.getChilds() == null)
							parent.setChilds(new ArrayList<INatureUser>());
						parent.getChilds().add(nu);
					}
				}
				for (INatureUser item : notFound) {
					INatureUser nu = item;
					// climb up the owner chain until a top-level owner is found
					while (nu != null) {
						INatureUser parent = getNatureUser(nu.getOwnerId());
						if (parent == null) {
							Log.error("для предприятия "+nu.getName()+" с кодом "+
									nu.getId()+" установленн некорректный OwnedID "+nu.getOwnerId());
							nu = null;
						}
						else {
							parent.setChilds(new ArrayList<INatureUser>());
							parent.getChilds().add(nu);
							if (checkId(parent.getOwnerId())) {
								topMap.put(parent.getId(), parent);
								nu = null;
							}
							else {
								nu = parent;
							}
						}
					}
				}
			}
			result.addAll(topMap.values());
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		catch (OutOfMemoryError e) {
			result = null;
			throw new WeldalinException(e);
		}
		// Sorting relies on the INatureUser elements' own comparison.
		Collections.sort(result);
		return result;
	}

	// Overload without coordinates.
	public List<INatureUser> getNatureUserByAll(String[] regions, boolean includeChilds, NatureUser natureUser) throws WeldalinException {
		return getNatureUserByAll(regions, includeChilds, natureUser, false);
	}

	// Overload returning the short mapping rather than BaseNatureUser rows.
	public List<INatureUser> getNatureUserByAll(String[] regions, boolean includeChilds, 
			NatureUser natureUser, boolean withGeo) throws WeldalinException {
		return getNatureUserByAll(regions, includeChilds, natureUser, withGeo, false);
	}
	
	// Search used by list screens. The SQL restricts by region, by coordinates and by hidden rows;
	// setFilter and iExecuteFilter then apply the sample user's values in memory. A legend filter
	// follows, then the missing owner ancestors are added, then an owner filter. The filter state
	// is cleared first, so only this call's criteria apply.
	public List<INatureUser> getNatureUserByAll(String[] regions, boolean includeChilds, 
			NatureUser natureUser, boolean withGeo, boolean baseNu) throws WeldalinException {
		String whereReg = "";
		clearFilter();
		if ((regions != null) && (regions.length>0)) {
			whereReg = RegionsList.getWhere(regions, includeChilds, "r.NGDU");
			putFilter(REG_KEY, regions);
		}
		String query;
		// With coordinates, NUCOORD is left-joined so that users without coordinates still appear,
		// with NULL LAT, LON and LEGEND columns.
		if (withGeo) {
			putFilter(GEO_KEY, "");
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN , g.LAT, g.LON, g.LEGEND "+
					"from ("+getTableName()+" p "+
					"left join NUCOORD g on p.KOD=g.KODP) "; 
		}
		else {
			query = "SELECT " + newShortNatureUser+ " FROM " +
  			getTableName()+" p ";
		}
		
		String where = "";
		if (whereReg.length() > 0) {
			query += " left join SPISOKKR r on p.KOD=r.KODP ";
			where += "("+whereReg+")";
		}
		// When the sample user carries geo data, only rows with some legend remain; the exact
		// legend match happens later in memory.
		if (withGeo && natureUser != null && natureUser.getGeoData() != null) {
			if (where.length() > 0)
				where += " and ";
			where += " g.LEGEND is not null ";
		}
		if (where.length() > 0)
			query += " where " +where + (isShowHide?"":" and GNV(HIDE)<>1 ");
		else
			query += (isShowHide?"":" where GNV(HIDE)<>1 ");

		List<INatureUser> result = new ArrayList<INatureUser>();
  		Map<String, INatureUser> map = new HashMap<String, INatureUser>();
  		Map<String, INatureUser> map2 = new HashMap<String, INatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(stat);
				// Rows are keyed by code in map, so a user returned several times through the
				// joins ends up once.
				while (rs.next()) {
					INatureUser nu;
					if (baseNu) {
						nu = resultSetToShortBaseNu(rs);
					}
					else {
						nu = resultSetToShortNu(rs);
					}
					if (withGeo) {
						double lat = rs.getDouble("LAT");
						double lon = rs.getDouble("LON");
						int legend = rs.getInt("LEGEND");
						// Geo data is attached when both coordinates are non-zero or a legend is
						// set. For example, lat 55.7 with lon 0 and legend 0 gets none, while lat
						// 0, lon 0 and legend 3 gets GeoData with zero coordinates. getDouble and
						// getInt read NULL as 0.
						if ((lat != 0 && lon != 0) || legend > 0)
							nu.setGeoData(new GeoData(nu.getId(), lat, lon, legend));
					}
					map.put(nu.getId(), nu);
				}
			}
			finally {
				stat.close();
			}
			if (natureUser != null) {
				result.addAll(map.values());
				setFilter(natureUser);
				iExecuteFilter(result);
				
				// Keeps users whose legend is the wanted legend or one of its descendants, by
				// walking the parent links. Example: legend 12 with parent 5, and 5 with parent 0.
				// Target 5 climbs from 12 to 5 and keeps the user; target 7 climbs to 5, stops at
				// parent 0 and drops the user. An unknown legend id gives null and is dropped.
				if (natureUser.getGeoData() != null && natureUser.getGeoData().getLegend() > 0) {
					Map<Integer, Legend> legendMap = loadLegends();
					List<INatureUser> result2 = new ArrayList<INatureUser>(result.size());
					for (INatureUser nu : result) {
						if (nu.getGeoData() != null) {
							Legend l = legendMap.get(nu.getGeoData().getLegend());
							while (l != null && l.getParent() > 0 && 
									l.getId() != natureUser.getGeoData().getLegend()) {
								l = legendMap.get(l.getParent()); 
							}
							if (l != null && l.getId() == natureUser.getGeoData().getLegend()) {
								result2.add(nu);
							}
						}
					}
					result = result2;
				}
				
				// The maps are rebuilt from the filtered list so findINuParent can tell the
				// matches (map) from the ancestors it adds (map2).
				map.clear();
				map2.clear();
				for (INatureUser nu : result) {
					map.put(nu.getId(), nu);
				}
				// Adds every missing ancestor, so the result forms complete chains up to the
				// roots; the ancestors themselves are not checked against the filters.
				for (INatureUser nu : map.values()) {
					findINuParent(map, map2, nu);
				}
				result.clear();
				result.addAll(map.values());
				result.addAll(map2.values());
				List<INatureUser> result2 = new ArrayList<INatureUser>(result.size());
				// Owner filter applied after ancestors were added. An empty owner code keeps only
				// top-level users, a non-empty one keeps only its direct children, and null skips
				// this step.
				if (natureUser.getOwnerId() != null) {
					if (natureUser.getOwnerId().length() == 0) {
						for (INatureUser nu2 : result) {
							if (nu2.getOwnerId() == null || nu2.getOwnerId().length() == 0)
								result2.add(nu2);
						}
					}
					else {
						for (INatureUser nu2 : result) {
							if (natureUser.getOwnerId().equals(nu2.getOwnerId()))
								result2.add(nu2);
						}
					}
					result = result2;
				}
			}
			else {
				// Without a sample user nothing is filtered in memory and map2 is empty, so the
				// result is exactly the SQL rows.
				result.addAll(map.values());
				result.addAll(map2.values());
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		catch (OutOfMemoryError e) {
			result = null;
			throw new WeldalinException(e);
		}
		Collections.sort(result);
		return result;
	}

	// Delegates the tree walk to the database function spisokallprname_lev1 for a start code and
	// region, joined to B0002 and ordered by CURLEVEL and KODP, so parents precede deeper levels.
	// A null start code is passed as "". Each row costs one more region lookup and one child
	// count.
	public List<INatureUser> getTreeNatureUserList(String nuCode,
			String regCode, boolean baseNu) throws WeldalinException {
		String sql = "select * from spisokallprname_lev1(?,0,1,?) a"+
		" left join B0002 b on b.KOD = a.KODP "+
		" ORDER BY CURLEVEL, KODP";
		List<INatureUser> result = new ArrayList<INatureUser>();
		try {
			PreparedStatement stat = prepareStatement(sql);
			try {
				stat.setString(1, nuCode==null?"":nuCode);
				stat.setString(2, regCode);
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					INatureUser nu;
					if (baseNu) {
						nu = resultSetToShortBaseNu(rs);
					}
					else {
						nu = resultSetToShortNu(rs);
					}
					nu.setRegionCodes(regionsDao.getRegionCodes(nu.getId()));
					result.add(nu);
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException|DaoException e) {
			throw new WeldalinException(e);
		}
		return result;
	}
	
	// Indexes all legends by id for the ancestor walk; a duplicate id keeps the later legend.
	protected Map<Integer, Legend> loadLegends() throws DaoException {
		Map<Integer, Legend> legendMap = new HashMap<Integer, Legend>();
		for (Legend l : getLegendController().getLegends()) {
			legendMap.put(l.getId(), l);
		}
		return legendMap;
	}
	// Recursively climbs the owner chain of nu, adding each ancestor to map2. It stops at an empty
	// owner, at an owner already in either map (which prevents fetching the same ancestor twice),
	// or at an owner that cannot be found.
	private void findINuParent(Map<String, INatureUser> map, Map<String, INatureUser> map2, INatureUser nu) {
		if (nu.getOwnerId() != null && nu.getOwnerId().length() > 0 &&
			!map.containsKey(nu.getOwnerId()) && !map2.containsKey(nu.getOwnerId())) {
			INatureUser parent = findINatureUser(nu.getOwnerId());
			if (parent != null) {
				map2.put(parent.getId(), parent);
				findINuParent(map, map2, parent);
			}
		}
	}
	
	// Same climb as findINuParent with full users, so every ancestor costs a key lookup plus an
	// XML parse.
	private void findNuParent(Map<String, NatureUser> map, Map<String, NatureUser> map2, NatureUser nu) {
		if (nu.getOwnerId() != null && nu.getOwnerId().length() > 0 &&
			!map.containsKey(nu.getOwnerId()) && !map2.containsKey(nu.getOwnerId())) {
			NatureUser parent = findNatureUser(nu.getOwnerId());
			if (parent != null) {
				map2.put(parent.getId(), parent);
				findNuParent(map, map2, parent);
			}
		}
	}
		  
	// Overload without coordinates.
	public List<NatureUser> getFullNatureUserByAll(String[] regions, boolean includeChilds, NatureUser natureUser) throws WeldalinException {
		return getFullNatureUserByAll(regions, includeChilds, natureUser, false);
	}

	// Full-object counterpart of getNatureUserByAll with the same steps, except that the
	// hidden-row condition comes first and the in-memory filter is executeFilter. Each row is
	// built through resultSetToNu.
	public List<NatureUser> getFullNatureUserByAll(String[] regions, boolean includeChilds, 
			NatureUser natureUser, boolean withGeo) throws WeldalinException {
		String whereReg = "";
		getFilterSet().clear();
		if ((regions != null) && (regions.length>0)) {
			whereReg = RegionsList.getWhere(regions, includeChilds, "r.NGDU");
			putFilter(REG_KEY, regions);
		}
		String query;
		if (withGeo) {
			putFilter(GEO_KEY, "");
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN , g.LAT, g.LON, g.LEGEND "+
				"from ("+getTableName()+" p "+
				"left join NUCOORD g on p.KOD=g.KODP) ";
		}
		else {
  			query = "SELECT " + newShortNatureUser+ " FROM " +
  			getTableName()+" p ";
		}
		// The WHERE clause grows from the hidden-row test. With isShowHide false and regions
		// given, it reads " GNV(HIDE)<>1  and (region condition)"; with isShowHide true and no
		// other criteria it stays empty and no WHERE is added.
		String where = isShowHide?"":" GNV(HIDE)<>1 ";
  		if (whereReg.length() > 0) {
  			query += " left join SPISOKKR r on p.KOD=r.KODP ";
  			where += ((where.length()>0?" and ":"")+"("+whereReg+")");
  		}
  		if (withGeo && natureUser != null && natureUser.getGeoData() != null) {
  			where += ((where.length()>0?" and ":"")+" g.LEGEND is not null ");
  		}
  		if (where.length() > 0)
  			query += " where " +where;

  		List<NatureUser> result = new ArrayList<NatureUser>();
  		Map<String, NatureUser> map = new HashMap<String, NatureUser>();
  		Map<String, NatureUser> map2 = new HashMap<String, NatureUser>();
  		try {
  			PreparedStatement stat = prepareStatement(query);
  			try {
  				ResultSet rs = executeQuery(stat);
  				while (rs.next()) {
  					NatureUser nu = resultSetToNu(rs);
  					if (withGeo) {
  						double lat = rs.getDouble("LAT");
  						double lon = rs.getDouble("LON");
  						int legend = rs.getInt("LEGEND");
  						if ((lat != 0 && lon != 0) || legend > 0)
  							nu.setGeoData(new GeoData(nu.getId(), lat, lon, legend));
  					}
  					map.put(nu.getId(), nu);
  				}
  			}
  			finally {
  				stat.close();
  			}
  			if (natureUser != null) {
  				result.addAll(map.values());
  				setFilter(natureUser);
  				executeFilter(result);
  				
  				// Same legend-ancestor filter as in getNatureUserByAll.
  				if (natureUser.getGeoData() != null && natureUser.getGeoData().getLegend() > 0) {
					Map<Integer, Legend> legendMap = loadLegends();
  					List<NatureUser> result2 = new ArrayList<NatureUser>(result.size());
  					for (NatureUser nu : result) {
  						if (nu.getGeoData() != null) {
									Legend l = legendMap.get(nu.getGeoData().getLegend());
  								while (l != null && l.getParent() > 0 && 
  										l.getId() != natureUser.getGeoData().getLegend()) {
  									l = legendMap.get(l.getParent()); 
  								}
  								if (l != null && l.getId() == natureUser.getGeoData().getLegend()) {
  									result2.add(nu);
  								}
  							}
						}
						result = result2;
					}
				
				map.clear();
				map2.clear();
				for (NatureUser nu : result) {
					map.put(nu.getId(), nu);
				}
				for (NatureUser nu : map.values()) {
					findNuParent(map, map2, nu);
				}
				result.clear();
				result.addAll(map.values());
				result.addAll(map2.values());
				List<NatureUser> result2 = new ArrayList<NatureUser>(result.size());
				// Same owner filter as in getNatureUserByAll: empty keeps roots, a code keeps its
				// direct children, null keeps all.
				if (natureUser.getOwnerId() != null) {
					if (natureUser.getOwnerId().length() == 0) {
						for (NatureUser nu2 : result) {
							if (nu2.getOwnerId() == null || nu2.getOwnerId().length() == 0)
								result2.add(nu2);
						}
					}
					else {
						for (NatureUser nu2 : result) {
							if (natureUser.getOwnerId().equals(nu2.getOwnerId()))
								result2.add(nu2);
						}
					}
					result = result2;
				}
			}
			else {
				result.addAll(map.values());
				result.addAll(map2.values());
			}
  		}
  		catch (SQLException e) {
  			throw new WeldalinException(e);
  		}
  		catch (DaoException e) {
  			throw new WeldalinException(e);
  		}
  		catch (OutOfMemoryError e) {
			result = null;
  			throw new WeldalinException(e);
  		}
  		Collections.sort(result);
  		return result;
	}
	  
	  
	// Substring search on key OR name; for example, id "12" and name "Oil" give "( KOD LIKE ?  OR
	// SNAZ LIKE ? )" bound to "%12%" and "%Oil%". The hidden-row condition is added only when a
	// criterion exists, so an empty sample returns every row.
	public List<NatureUser> findNatureUsers(NatureUser natureUser) throws WeldalinException {
		String whereNu = "";
		List<String> params = new ArrayList<String>();
		if (natureUser != null) {
			if (natureUser.getId() != null && natureUser.getId().length() > 0) {
				whereNu += " KOD LIKE ? ";
				params.add("%"+natureUser.getId()+"%");
			}
			if (natureUser.getName() != null && natureUser.getName().length() > 0) {
				if (whereNu.length() > 0)
					whereNu += " OR ";
				whereNu += " SNAZ LIKE ? ";
				params.add("%"+natureUser.getName()+"%");
			}
		}
		String query = getSelectAllSql();
		if (whereNu.length() > 0)
			query += " where ("+whereNu+")" + (isShowHide?"":" and GNV(HIDE)<>1 ");

			List<NatureUser> result = new ArrayList<NatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				// Parameters are bound in the order they were appended, matching the placeholders
				// in whereNu.
				for (int i = 0; i < params.size(); i++) {
					stat.setString(i + 1, params.get(i));
				}
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					result.add(resultSetToNu(rs));
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return result;
	}

	
	// True when at least one visible row names this owner; the first returned row is enough.
	public boolean isExistsChilds(String ownerId) throws WeldalinException {
		String query = "select KOD from "+getTableName()+" where "+
			"OWNERID=?"+(isShowHide?"":" and GNV(HIDE)<>1 ");

		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				stat.setString(1, ownerId);
				ResultSet rs = executeQuery(stat);
				return rs.next();
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	// Short users matching a caller-supplied SQL condition. With isShowHide false the condition is
	// prefixed by "  GNV(HIDE)<>1 and" with no trailing space, so the fragment must start with a
	// space. Regions always include embedded ones.
	public List<INatureUser> getINatureUserList(String[] regions, String where) throws WeldalinException {
		String regWhere = "";
		where = (isShowHide?"":"  GNV(HIDE)<>1 and")+where;
		if ((regions != null) && (regions.length>0))
			regWhere = RegionsList.getWhere(regions, true, "r.NGDU");
		if (regWhere.length() > 0)
			where = "("+regWhere+") and "+where;
		String query;
		if (regWhere.length() > 0) {
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN"+
					"  from "+getTableName()+" p  "+
					"left join SPISOKKR r on p.KOD=r.KODP where "+where;
		}
		else if (where != null && where.length() > 0) {
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN"+
			"  from "+getTableName()+" p where "+where;
		}
		else {
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN"+
			"  from "+getTableName()+" p ";
		}
		List<INatureUser> result = new ArrayList<INatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					result.add(resultSetToShortNu(rs));
				}
				// Applies whatever filters are present in filterSet, which this method does not
				// set or clear.
				iExecuteFilter(result);
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return result;
	}

	
	// Coordinate variant of the condition search: geo data is attached only when both coordinates
	// are non-zero, so a legend alone is not enough. This variant does not apply the filterSet
	// filters.
	public List<INatureUser> getINatureUserList(String[] regions, String where, boolean withGeo) throws WeldalinException {
		if (!withGeo) {
			return getINatureUserList(regions, where);
		}
		String regWhere = "";
		where = (isShowHide?"":" GNV(HIDE)<>1 and ")+where;
		if ((regions != null) && (regions.length>0))
			regWhere = RegionsList.getWhere(regions, true, "r.NGDU");
		if (regWhere.length() > 0)
			where = "("+regWhere+") and "+where;
		String select = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN , g.LAT, g.LON, g.LEGEND " +
				"from (" + getTableName() + " p " +
				"left join NUCOORD g on p.KOD=g.KODP)";
		String query;
		if (regWhere.length() > 0) {
			query = select+" left join SPISOKKR r on p.KOD=r.KODP where "+where;
		}
		else if (where != null && where.length() > 0) {
			query = select+" where "+where;
		}
		else {
			query = select;
		}
		List<INatureUser> result = new ArrayList<INatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					INatureUser nu = resultSetToShortNu(rs);
					double lat = rs.getDouble("LAT");
					double lon = rs.getDouble("LON");
					if (lat != 0 && lon != 0) {
						GeoData gd = new GeoData(nu.getId(), lat, lon, rs.getInt("LEGEND"));
						nu.setGeoData(gd);
					}
					result.add(nu);
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return result;
	}	

	
	
	
	// Overload with no owner, which lists top-level users only.
	public List<INatureUser> getINatureUserList(String[] regions, 
			boolean includeEmbedded, boolean withGeo) throws WeldalinException {
		return getINatureUserList(regions, includeEmbedded, null, withGeo);
	}

	// Overload with no owner and no coordinates.
	public List<INatureUser> getINatureUserList(String[] regions, 
			boolean includeEmbedded) throws WeldalinException {
		return getINatureUserList(regions, includeEmbedded, null);
	}
	
	// Direct children of ownerId, or top-level users when ownerId is null or empty. For example,
	// owner "0101" with no regions and isShowHide false gives "where  GNV(HIDE)<>1 and
	// p.OWNERID=?". The owner is the only bound parameter because the region condition is literal
	// SQL.
	public List<INatureUser> getINatureUserList(String[] regions, 
			boolean includeEmbedded, String ownerId) throws WeldalinException {
		String where = (isShowHide?"":" GNV(HIDE)<>1 and ");
		String regWhere = "";
		boolean byOwner = ownerId != null && ownerId.length() > 0;
		if ((regions != null) && (regions.length > 0))
			regWhere = RegionsList.getWhere(regions, includeEmbedded, "r.NGDU");
		if (regWhere.length() > 0)
			where = where+"("+regWhere+") and ";
		if (byOwner)
			where = where+"p.OWNERID=?";
		else
			where += "p.OWNERID is NULL";
		String query;  
		if (regWhere.length() > 0) {
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN"+
					"  from "+getTableName()+" p  "+
					"left join SPISOKKR r on p.KOD=r.KODP where "+where;
		}
		else if (where.length() > 0) {
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN"+
			"  from "+getTableName()+" p where "+where;
		}
		else {
			query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN"+
			"  from "+getTableName()+" p ";
		}
  		List<INatureUser> result = new ArrayList<INatureUser>();
  		try {
  			PreparedStatement stat = prepareStatement(query);
  			try {
  				if (byOwner)
  					stat.setString(1, ownerId);
  				ResultSet rs = executeQuery(stat);
  				while (rs.next()) {
  					result.add(resultSetToShortNu(rs));
  				}
  				// The filterSet filters are applied to the listed children as well, so leftover
  				// filters narrow this list too.
  				iExecuteFilter(result);
  			}
  			finally {
  				stat.close();
  			}
  		}
  		catch (SQLException e) {
  			throw new WeldalinException(e);
  		}
  		catch (DaoException e) {
  			throw new WeldalinException(e);
  		}
  		return result;
	}	

	// Coordinate variant of the owner listing. It attaches geo data only for non-zero coordinate
	// pairs and applies the filterSet filters.
	public List<INatureUser> getINatureUserList(String[] regions, 
			boolean includeEmbedded, String ownerId, boolean withGeo) throws WeldalinException {
			if (!withGeo) {
				return getINatureUserList(regions, includeEmbedded, ownerId);
			}
			  String where = (isShowHide?"":" GNV(HIDE)<>1 and ");
			  String regWhere = "";
			  boolean byOwner = ownerId != null && ownerId.length() > 0;
			  if ((regions != null) && (regions.length > 0))
			    regWhere = RegionsList.getWhere(regions,
			                                    includeEmbedded,
			                                    "r.NGDU");
			  if (regWhere.length() > 0)
			    where = where + "(" + regWhere + ") and ";
			  if (byOwner)
			    where = where + "p.OWNERID=?";
			  else
			    where += "p.OWNERID is NULL";
			  String select = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN , g.LAT, g.LON, g.LEGEND " +
			  		            "from (" + getTableName() + " p " +
			  		            "left join NUCOORD g on p.KOD=g.KODP)";
			  String query;
			  if (regWhere.length() > 0) {
			    query = select+" left join SPISOKKR r on p.KOD=r.KODP where "+where;
			  }
			  else if (where.length() > 0) {
			    query = select+" where "+where;
			  }
			  else {
			    query = select;
			  }
  		List<INatureUser> result = new ArrayList<INatureUser>();
  		try {
  			PreparedStatement stat = prepareStatement(query);
  			try {
  				if (byOwner)
  					stat.setString(1, ownerId);
  				ResultSet rs = executeQuery(stat);
  				while (rs.next()) {
  					INatureUser nu = resultSetToShortNu(rs);
  					double lat = rs.getDouble("LAT");
  					double lon = rs.getDouble("LON");
  					if (lat != 0 && lon != 0) {
  						GeoData gd = new GeoData(nu.getId(), lat, lon, rs.getInt("LEGEND"));
  						nu.setGeoData(gd);
  					}
  					result.add(nu);
  				}
  				iExecuteFilter(result);
  			}
  			finally {
  				stat.close();
  			}
  		}
  		catch (SQLException e) {
  			throw new WeldalinException(e);
  		}
  		catch (DaoException e) {
  			throw new WeldalinException(e);
  		}
  		return result;
	}

		
	// Full users under an owner, or top-level users; the same WHERE rules as the short form,
	// selecting getAllFields so that resultSetToNu finds INFO. No in-memory filter is applied.
	public List<NatureUser> getNatureUserList(String[] regions, boolean includeEmbedded, String ownerId) throws WeldalinException {
		String where = (isShowHide?"":" GNV(HIDE)<>1 and ");
		String regWhere = "";
		boolean byOwner = ownerId != null && ownerId.length() > 0;
		if ((regions != null) && (regions.length>0))
			regWhere = RegionsList.getWhere(regions, includeEmbedded, "r.NGDU");
		if (regWhere.length() > 0)
			where = where+"("+regWhere+") and ";
		if (byOwner)
			where = where+"p.OWNERID=?";
		else
			where += "p.OWNERID is NULL";
		String query;
		if (regWhere.length() > 0) {
			query = "select distinct "+getAllFields()+" from "+getTableName()+" p left join "+
					"SPISOKKR r on p.KOD=r.KODP  "+
					"where "+where;
		}
		else if (where.length() > 0) {
			query = "select distinct "+getAllFields()+" from "+getTableName()+" p where "+where;
		}
		else {
			query = "select distinct "+getAllFields()+" from "+getTableName()+" p ";
		}
		List<NatureUser> result = new ArrayList<NatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				if (byOwner)
					stat.setString(1, ownerId);
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					result.add(resultSetToNu(rs));
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return result;
	}

	// Pre-order walk of the subtree, one query per node. Owner A with children B and C, where B
	// has child D, gives [B, D, C]; the owner itself is not included.
	public List<INatureUser> getAllChildList(String[] regions,
			boolean includeEmbedded, String ownerId) throws WeldalinException {
		List<INatureUser> result = new ArrayList<INatureUser>();
		List<INatureUser> child = getINatureUserList(regions, includeEmbedded, ownerId);
		for (INatureUser nu : child) {
			result.add(nu);
			result.addAll(getAllChildList(regions, includeEmbedded, nu.getId()));
		}
		return result;
	}

	// Full-object pre-order walk with the same order as getAllChildList.
	public List<NatureUser> getAllNuChildList(String[] regions,
			boolean includeEmbedded, String ownerId) throws WeldalinException {
		List<NatureUser> result = new ArrayList<NatureUser>();
		List<NatureUser> child = getNatureUserList(regions, includeEmbedded, ownerId);
		for (NatureUser nu : child) {
			result.add(nu);
			result.addAll(getAllNuChildList(regions, includeEmbedded, nu.getId()));
		}
		return result;
	}

	// Full users in the given regions. With no regions and isShowHide true the WHERE clause is
	// empty, so the plain select without the region join is used.
	public List<NatureUser> getNatureUserByRegions(String[] regions, boolean includeEmbedded) throws WeldalinException {
		String where = (isShowHide?"":" GNV(HIDE)<>1 and ");
		if ((regions != null) && (regions.length>0)) {
			where = where+RegionsList.getWhere(regions, includeEmbedded, "r.NGDU");
		}
		else {
			where = (isShowHide?"":" GNV(HIDE)<>1 ");
		}
		String query;
		if (where.length() > 0) {
			query = "select distinct "+getAllFields()+" from "+getTableName()+" p left join "+
				"SPISOKKR r on p.KOD=r.KODP  "+
				"where "+where;
		}
		else {
			query = "select "+getAllFields()+" from "+getTableName()+" p";
		}
		List<NatureUser> result = new ArrayList<NatureUser>();
		try {
			PreparedStatement stat = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(stat);
				try {
					while (rs.next()) {
						result.add(resultSetToNu(rs));
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				stat.close();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new WeldalinException(e);
		}
		catch (DaoException e) {
			e.printStackTrace();
			throw new WeldalinException(e);
		}
		catch (OutOfMemoryError e) {
			result = null;
			throw new WeldalinException("Нехватает памяти");
		}
		return result;
	}


	// Imports every enabled entry in one transaction. The progress total counts enabled entries
	// only, and each enabled entry advances it even when it is invalid. Invalid entries are
	// reported on standard output and skipped. One commit at the end makes all valid entries
	// visible together; any exception rolls everything back.
	public void importData(Importer importer, ProgressListener listener)
			throws ImportException {
		NatureUser nu = null;
		try {
			List<ImportInfo> list = importer.getImportInfoList();
			if (listener != null) {
				int size = 0;
				for (ImportInfo info : list) {
					if (info.isEnabled()) {
						size++;
					}
				}
				listener.showProgress(new ProgressEvent(this, 
						"Сохранение данных...", size, 0));
			}
			int pos = 0;
			logList = null;
			for (ImportInfo info : list) {
				if (info.isEnabled()) {
					nu = (NatureUser)importer.get(info.getId());
					if (listener != null) {
						listener.changeProgress(new ProgressEvent(this, ++pos));
					}
					if (info.isValid()) {
						// The per-entry import appends to logList, which is sent once after the
						// commit below.
						importNatureUser(info, nu);
					}
					else {
						System.out.println("Cannot import NatureUser "+nu.getId()+" "+nu.getName()+"\n Error report: \n"+info.getErrorReport());
					}
				}
			}
		    if (listener != null) {
		    	listener.hideProgress(new ProgressEvent(this));
		    }
		    commit();
	    	
			sendLog(getLogList());
			logList = null;
		  }
		  catch (Exception e) {
			rollback();
			throw new ImportException("Ошибка при загрузке природопользователя - "+
					nu.getId()+" "+nu.getName()+"\n"+e.getMessage(),e);
		  }
	}

	  // Builds a log record with four "key=value" parameters. The action codes used in this class
	  // are 0 for add, 6 for change or update import, 1 for delete and 4 for a code change. nu
	  // must be non-null.
	  private LogData log(Level level, String message, INatureUser nu, int action) {
			Object[] params = new Object[4];
			params[0] = "tableName=B0002";
			params[1] = "nuCode=" + nu.getId();
			params[2] = "nuName=" + nu.getName();
			params[3] = "action=" + action;
			return new LogData(level, message, params);
		}

		

		protected boolean notEmpty(String value) {
			if (value != null && value.length() > 0)
				return true;
			return false;
		}
		
		// Imports the user, then inserts any owners carried by a NatureUserPkg that do not exist
		// yet, so their tree links resolve.
		public void importNatureUser(ImportInfo importInfo, NatureUser nuDetails)
				throws ImportException {
			ImportKind kind = importInfo.getImportKind();
			importNatureUser(kind, nuDetails);
			if (importInfo instanceof NatureUserPkg) {
				if (((NatureUserPkg)importInfo).getOwners() != null) {
					for (INatureUser owner : ((NatureUserPkg)importInfo).getOwners()) {
						importINatureUser(owner);
					}
				}
			}
		}
		
		// Applies one import kind without committing. UPDATE merges the non-empty incoming fields
		// into the stored user and rewrites it, REPLACE overwrites with the incoming object,
		// INSERT upserts and DELETE removes. A null user or null key is ignored, and any failure
		// is wrapped as ImportException.
		public void importNatureUser(ImportKind kind, NatureUser nuDetails) throws ImportException {
			if (nuDetails == null || nuDetails.getId() == null)
				return;
			try {
				if (kind == ImportKind.UPDATE) {
		    		BaseNatureUser nu = (BaseNatureUser)findNatureUser(nuDetails.getId());
		    		// updateNotEmpty merges into the stored copy, so stored values survive
		    		// wherever the imported field is empty.
		    		nu.updateNotEmpty(nuDetails);
					updateNatureUser(nu);
			        getLogList().add(log(Level.INFO, "Импорт природопользователя "+nuDetails.getId(), nuDetails, 6));
				}
				else if(kind == ImportKind.REPLACE) {
					updateNatureUser(nuDetails);
			        getLogList().add(log(Level.INFO, "Импорт природопользователя "+nuDetails.getId(), nuDetails, 6));
				}
				else if(kind == ImportKind.INSERT){
					if (existsNatureUser(nuDetails.getId())) {
						updateNatureUser(nuDetails);
					}
		    		else
		    			insertNatureUser(nuDetails);
			        getLogList().add(log(Level.INFO, "Импорт природопользователя "+nuDetails.getId(), nuDetails, 0));
				}
				else if (kind == ImportKind.DELETE) {
					deleteNatureUser(nuDetails.getId());
			        getLogList().add(log(Level.INFO, "Удаление природопользователя "+nuDetails.getId(), nuDetails, 1));
				}
			}
			catch (Exception e) {
				throw new ImportException(e);
			}
				
		}
		
		// Inserts the short form only when the key is new; an existing user is left unchanged and
		// nothing is logged.
		public void importINatureUser(INatureUser nuDetails) throws ImportException {
			if (nuDetails == null || nuDetails.getId() == null)
				return;
			try {
	    		if (!existsNatureUser(nuDetails.getId())) {
	    			insertINatureUser(nuDetails);
			        getLogList().add(log(Level.INFO, "Импорт природопользователя "+nuDetails.getId(), nuDetails, 6));
	    		}
			}
			catch (Exception e) {
				throw new ImportException(e);
			}
		}

		// Creates a placeholder owner holding only its code when the owner does not exist, so an
		// imported child's OWNERID points at a stored row. Blank or null codes are ignored.
		private void checkOwner(String id) throws SQLException, DaoException, WeldalinException {
			if (id != null && id.trim().length() > 0) {
				if (!existsNatureUser(id)) {
					INatureUser nu = new ShortNatureUser(id, null, null);
					insertINatureUser(nu);
				}
			}
		}
		
		// Renames a user's key: rewrites KOD, repoints the direct children's OWNERID, then updates
		// every dependent store and registered dependence. It commits once at the end and logs
		// action 4 with the user reloaded under the new code. The security check receives the new
		// code in slot 0 and the old one in slot 1.
		public void changeCode(String oldCode, String newCode) throws WeldalinException {
			try {
				String[] codes = new String[2];
				codes[0] = newCode;
				codes[1] = oldCode;
				if (getSecurityController().valid(NatureUserController.class, codes)) {
		  			PreparedStatement statement = prepareStatement(
		  					"update " + getTableName() + " set KOD=? where KOD=?");
		  			try {
		  				statement.setString(1, newCode);
		  				statement.setString(2, oldCode);
		  				executeUpdate(statement);
		  			}
		  			finally {
		  				statement.close();
		  			}
		  			// Children are repointed after the rename, so their owner reference keeps
		  			// pointing at the renamed row.
		  			statement = prepareStatement(
		  					"update " + getTableName() + " set OWNERID=? where OWNERID=?");
		  			try {
		  				statement.setString(1, newCode);
		  				statement.setString(2, oldCode);
		  				executeUpdate(statement);
		  			}
		  			finally {
		  				statement.close();
		  			}
		  			regionsDao.changeNuCode(oldCode, newCode);
		  			officialsDao.changeNuCode(oldCode, newCode);
		  			attributeDao.changeNuCode(oldCode, newCode);
		  			getAddressController().changeNuCode(oldCode, newCode);
		  			getCoordController().changeNuCode(oldCode, newCode);
					List<NatureUserDependence> list = ServiceLocatorFactory.getLocator().getNuDependences();
					for (NatureUserDependence nud : list) {
						nud.changeNuCode(oldCode, newCode);
					}
		            commit();
		            INatureUser nu = findINatureUser(newCode);
					sendLog(log(Level.INFO, "Изменение кода природопользователя "+oldCode+" на "+
							newCode, nu, 4));
		        }
		    }
			catch (Exception e) {
				rollback();
				e.printStackTrace();
				// The message of the underlying cause is preferred, so callers see the database
				// error text rather than the wrapper's.
				String mess = e.getCause()==null?e.getMessage():e.getCause().getMessage();
				throw new WeldalinException(mess);
			}
		}
		

		// Returns the owner chain of nu from the root down to the direct owner, excluding nu
		// itself. For example, C owned by B, owned by A, gives [A, B]. One statement is rebound
		// for each step, and the walk stops at a null owner or a missing row.
		public List<INatureUser> getOwnersPath(INatureUser nu) {
			List<INatureUser> result = new ArrayList<INatureUser>();
			String query = "select  distinct p.KOD, p.SNAZ, p.OWNERID, p.INN, p.OKPO  from "+getTableName()+" p where p.KOD=?";
			try {
				PreparedStatement statement = prepareStatement(query);
				try {
					while (nu != null && nu.getOwnerId() != null) {
						statement.setString(1, nu.getOwnerId());
						ResultSet rs = executeQuery(statement);
						if (rs.next()) {
							INatureUser owner = resultSetXmlToShortNu(rs);
							// Inserting at index 0 reverses the climbing order, so the root comes
							// first.
							result.add(0, owner);
							nu = owner;
						}
						else
							nu = null;
					}
				}
				finally {
					statement.close();
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			catch (DaoException e) {
				e.printStackTrace();
			}
			return result;
		}


        public List<String> getRegionCodes(String nuCode) throws WeldalinException {
            try {
                return regionsDao.getRegionCodes(nuCode);
            }
            catch (SQLException e) {
                throw new WeldalinException(e);
            }
            catch (DaoException e) {
                throw new WeldalinException(e);
            }
        }
                
        // Converts the stored region codes to an array and has the region controller build the
        // list, passing false as its second argument.
        public RegionsList getRegionsList(String nuCode) throws WeldalinException {
    		List<String> codes = getRegionCodes(nuCode);
    		String[] regions = new String[codes.size()];
    		regions = codes.toArray(regions);
    		return getRegionController().createRegionList(regions, false);        	
        }
      
      // Looked up once and cached. After a failed lookup it returns null, and the next call tries
      // again.
      public SecurityController getSecurityController() {
  		if (securityController == null) {
  			try {
  				securityController = (SecurityController)ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
  			} 
  			catch (ServiceLocatorException e1) {
  				 e1.printStackTrace();
  			}
  		}
  		return securityController;
  	}
          /**
         * @return Returns the regionController.
         */
        public RegionController getRegionController() {
            // Prefers the local interface and falls back to the remote one when the local lookup
            // fails; both failures leave null.
            if (regionController == null) {
            	try {
            		regionController = 	(RegionControllerLocal)
                        ServiceLocatorFactory.getLocator().getService(RegionControllerLocal.class.getName());
            	}
            	catch (ServiceLocatorException e) {
            		e.printStackTrace();
            		try {
						regionController = (RegionController)ServiceLocatorFactory
								.getLocator().getService(RegionController.class.getName());
					} catch (ServiceLocatorException e1) {
			            e1.printStackTrace();
					}
            	}
            }
            return regionController;
        }
        /**
		 * @return Returns the addressController.
		 */
		public AddressController getAddressController() {
			// Same local-then-remote lookup as getRegionController.
			if (addressController == null) {
            	try {
            		addressController = (AddressControllerLocal) 
						ServiceLocatorFactory.getLocator().getService(AddressControllerLocal.class.getName());
	            }
            	catch (ServiceLocatorException e) {
            		e.printStackTrace();
            		try {
                		addressController = (AddressController) 
    						ServiceLocatorFactory.getLocator().getService(AddressController.class.getName());
            		} catch (ServiceLocatorException e1) {
	            		e1.printStackTrace();
					}
            	}
			}
			return addressController;
		}

		// Collects one newline-terminated message per missing field and returns null when
		// everything is filled. TaskParams.KIND_PROG equal to 1 adds the OK29, INN and OKPO
		// checks; for example, an empty key with a name of "X" yields a single message line.
		public String validate(NatureUser user){
			String error = "";
			if(user.getId()==null || "".equals(user.getId()))
				error += "Не заполнен код природопользователя\n";
			if(user.getName()==null || "".equals(user.getName()))
				error += "Не заполнено наименование природопользователя\n";
			if(TaskParams.KIND_PROG==1){
				if(user.getOk29()==null || "".equals(user.getOk29()))
					error += "Не заполнен код ОКВЕД2 (OK29)\n";
				if(user.getInn()==null || "".equals(user.getInn()))
					error += "Не заполнен INN\n";
				if(user.getOkpo() == null || "".equals(user.getOkpo()))
					error += "Не заполнен код ОКПО\n";
			}
			return "".equals(error) ? null : error;
		}	

		
		// The classifier methods below delegate to lazily looked-up controllers; if a lookup
		// fails, the getter returns null.
		public Okfs getOkfs(Short okfs) {
			return getOkfsController().find(okfs);
		}
		
		public List<Okfs> getOkfsList() {
			return getOkfsController().getList();
		}

		public Okopf getOkopf(Integer okopf) {
			return getOkopfController().find(okopf);
		}
		
		public List<Okopf> getOkopfList() {
			return getOkopfController().getList();
		}

		public Okved getOkved(String okved) {
			return getOkvedController().find(okved);
		}
		
		public List<Okved> getOkvedList() {
			return getOkvedController().getList();
		}
		
		public Ok29 getOk29(String ok29) {
			return getOk29Controller().find(ok29);
		}
		
		public List<Ok29> getOk29List() {
			return getOk29Controller().getList();
		}
		

		/**
		 * @return Returns the okfsController.
		 */
		protected OkfsController getOkfsController() {
			if (okfsController == null) {
				try {
					okfsController = (OkfsController) ServiceLocatorFactory.getLocator()
							.getService(OkfsController.class.getName());
				}
				catch (ServiceLocatorException e) {
	            		e.printStackTrace();
				}
			}
			return okfsController;
		}

		/**
		 * @return Returns the okopfController.
		 */
		protected OkopfController getOkopfController() {
			if (okopfController == null) {
				try {
					okopfController = (OkopfController) ServiceLocatorFactory.getLocator()
							.getService(OkopfController.class.getName());
				}
				catch (ServiceLocatorException e) {
	            		e.printStackTrace();
				}
			}
			return okopfController;
		}

		/**
		 * @return Returns the okvedController.
		 */
		protected OkvedController getOkvedController() {
			if (okvedController == null) {
				try {
					okvedController = (OkvedController) ServiceLocatorFactory.getLocator()
							.getService(OkvedController.class.getName());
				}
				catch (ServiceLocatorException e) {
	            		e.printStackTrace();
				}
			}
			return okvedController;
		}
		
		
		/**
		 * @return Returns the ok29Controller.
		 */
		protected Ok29Controller getOk29Controller() {
			if (ok29Controller == null) {
				try {
					ok29Controller = (Ok29Controller) ServiceLocatorFactory.getLocator()
							.getService(Ok29Controller.class.getName());
				}
				catch (ServiceLocatorException e) {
	            		e.printStackTrace();
				}
			}
			return ok29Controller;
		}
		
		
		
		public OkatoController getOkatoController(){
			if(okatoController == null){
				try{
					okatoController = (OkatoController) ServiceLocatorFactory.getLocator()
							.getService(OkatoController.class.getName());
				}catch(ServiceLocatorException e){
					e.printStackTrace();
				}
			}			
			return okatoController;
		}
		
		public Nu_KatController getNu_KatController(){
			if (nu_katController == null) {
				try {
					nu_katController = (Nu_KatController) ServiceLocatorFactory.getLocator()
							.getService(Nu_KatController.class.getName());
				}catch (ServiceLocatorException e) {
	            		e.printStackTrace();
				}
			}
			return nu_katController;
			
		}
		
		// Creates a local OktmoStories on first call instead of using the service locator.
		public OktmoStories getOktmoController(){
			if (oktmoStories == null) {
				oktmoStories = new OktmoStories();
			}
			return oktmoStories;			
		}

		// Appends a two-digit counter to the owner code and returns the first unused code. For
		// example, owner "0102" with 010201 and 010202 taken gives "010203"; from 10 on the
		// counter is not padded, so after "010299" comes "0102100". A null owner yields "null01".
		public String getNewCode(String ownerId) {
			int i=1;
			String id;
			do {
				id = ownerId + (i < 10 ? ("0" + i) : String.valueOf(i));
				i++;
			} while (existsNatureUser(id));
			return id;
		}
		
		// Returns true when the key row exists; SQL and DAO errors are treated as not existing.
		public boolean existsNatureUser(String id){
			try {
				if (existsStatement == null) {
					existsStatement = prepareStatement(existsSql);
				}
				existsStatement.setString(1, id);
				ResultSet rs = executeQuery(existsStatement);
				try {
					return rs.next();
				}
				finally {
					rs.close();
				}
			}
			catch (SQLException e) {
				return false;
			}
			catch (DaoException e) {
				return false;
			}
		}

		// The bean's own service reference, looked up once; stays null after a failed lookup.
		public Object getController() throws WeldalinException {
			if (self == null) {
				try {
					self = ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
				}
				catch (ServiceLocatorException e) {
					e.printStackTrace();
				}
			}
			return self;
		}

		public String getDescr() {
			return "Общие сведения о природопользователе";
		}

		public String getTaskName() {
			return "NuDataTask";
		}

		public String getTitle() {
			return "Общие сведения";
		}

		public void checkAccess() {}

		public float getOrder() {
			return 0;
		}

		public List<TaskController> getSubTasks() throws WeldalinException {
			return null;
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
		}
		
		// Orders task controllers by ascending getOrder; equal orders compare as 0.
		public int compareTo(TaskController o) {
			if (getOrder() < o.getOrder())
				return -1;
			else if (getOrder() > o.getOrder())
				return 1;
			return 0;
		}
		
		
		// Creates the main table through the base DAO, then the three companion tables. The return
		// value reflects only the main table.
		@Override
		protected boolean createIfNotExists() {
			boolean result = super.createIfNotExists();
			regionsDao.createIfNotExists();
			officialsDao.createIfNotExists();
			attributeDao.createIfNotExists();
			return result;
		}
        
		public List<NuAttr> getAttributeList() throws WeldalinException {
			try {
				return getAttributeListDAO().getList();
			}
			catch (DaoException e) {
				throw new WeldalinException(e);
			}
		}
		
		public void updateAttr(NuAttr attr) throws WeldalinException {
			try {
				getAttributeListDAO().update(attr);
			}
			catch (DaoException e) {
				throw new WeldalinException(e);
			}
		}

		public void updateAttr(NuAttrItem attr) throws WeldalinException {
		}
		
		// Returns the attribute group tree; the null check on the lazily created DAO guards the
		// delegated call.
		public NuAttrItem getNuAttr() throws WeldalinException {
			try {
				NatureAttributeGroupDAO dao = getAttributeGroupDAO();
				if (dao == null)
				  return null;
				return getAttributeGroupDAO().getList();
			}
			catch (DaoException e) {
				throw new WeldalinException(e);
			}
		}
		

		private NuAttrListDAO getAttributeListDAO() {
			if (nuAttrListDAO == null) {
				nuAttrListDAO = new NuAttrListDAO();
			}
			return nuAttrListDAO;
		}
		
		private NatureAttributeGroupDAO getAttributeGroupDAO() {
			if (nuAttrGroupDAO == null) {
				nuAttrGroupDAO = new NatureAttributeGroupDAO();
			}
			return nuAttrGroupDAO;
		}
		
		// Returns a nine-slot array. Slots 0 to 3 hold REG867FULL, DATER, REG545FULL and DATEI
		// from GETREGINFO(code, region); slots 4 to 8 hold KT, KP, PN, PO and DATER from EREN16.
		// Slots stay null when a query returns no row.
		public Object[] getRegNumbers(String nuCode, String region) throws DaoException {
			Object[] result = new Object[9];
			try {
				PreparedStatement statement = 
					getConnection().prepareStatement("select REG867FULL, DATER, REG545FULL, DATEI "+
							" from GETREGINFO(?, ?)");
				try {
				statement.setString(1, nuCode);
				statement.setString(2, region);
					ResultSet rs = statement.executeQuery();
					if (rs.next()) {
						result[0] = rs.getString(1);
						result[1] = rs.getDate(2);
						result[2] = rs.getString(3);
						result[3] = rs.getDate(4);
					}
				}
				finally {
					statement.close();
				}
			}
			catch (SQLException e) {
				throw new DaoException(e);
			}
			try {
				PreparedStatement statement = 
					getConnection().prepareStatement("select KT, KP, PN, PO, DATER "+
							" from EREN16 where KODP=?");
				try {
				statement.setString(1, nuCode);
					ResultSet rs = statement.executeQuery();
					if (rs.next()) {
						result[4] = rs.getString(1);
						result[5] = rs.getString(2);
						result[6] = rs.getString(3);
						result[7] = rs.getString(4);
						result[8] = rs.getDate(5);
					}
				}
				finally {
					statement.close();
				}
			}
			catch (SQLException e) {
				throw new DaoException(e);
			}
			return result;
		}

		public String getReg863Number(String nuCode) throws DaoException {
			return getErenDAO().getIskiNumber(nuCode);
		}
		
		// Runs only when TaskParams.KIND_PROG is 1 and an air number is set. It tries an update
		// first and inserts only when updateIski returns false and the number is non-empty, so ""
		// clears an existing number but never creates a row.
		private void updateReg863Number(NatureUser nu) throws DaoException {
			if (TaskParams.KIND_PROG==1){
				if (nu.getNumberAir() != null) {
					if (!getErenDAO().updateIski(nu.getId(), nu.getNumberAir()))
						if(nu.getNumberAir().length()>0)
							getErenDAO().insertIski(nu);
				}
			}
		}
		
		private ErenDAO getErenDAO() {
			if (erenDAO == null) {
				erenDAO = new ErenDAO();
			}
			return erenDAO;
		}

		// Deletes every EREINN row for the INN and commits right away, unlike most write helpers
		// here, which leave the commit to the caller.
		public void removeReg545Numbers(String inn) throws DaoException {
			try {
				PreparedStatement statement = getConnection().prepareStatement(
					"delete from EREINN a where INN=?");
				try {
					statement.setString(1, inn);
					statement.executeUpdate();
	                commit();
				}
				finally {
					statement.close();
				}
			}
			catch (SQLException e) {
				rollback();
				throw new DaoException(e);
			}
		}
		
		public void removeReg867Numbers(String nuCode) throws DaoException {
			getErenDAO().remove(nuCode);
		}

		public void setOrder(float order) {
		}
		
		// After the base class handles the event, each cached statement is closed, ignoring close
		// errors. All five are then set to null so the next call prepares them on the new
		// connection.
		@Override
		public void connectionClose(ConnectionEvent e) {
			super.connectionClose(e);
			try {
				if (selectStatement != null) {
	                selectStatement.close();
	            }
				if (deleteStatement != null) {
	                deleteStatement.close();
	            }
				if (insertStatement != null) {
	                insertStatement.close();
	            }
				if (updateStatement != null) {
	                updateStatement.close();
	            }
				if (existsStatement != null) {
	                existsStatement.close();
	            }
			}
			catch (Exception ex) {
			}
			
			updateStatement = null;
			selectStatement = null;
			deleteStatement = null;
			insertStatement = null;
			existsStatement = null;
		}

		// Only the "NatureUser" tag is supported; the parser fills a new BaseNatureUser whose key
		// comes from the parsed XML. Any other tag raises UnknowObjectException.
		public ObjectParser createParser(XMLReaderHandler handler, String tag)
				throws ImportException {
			if (tag.equals("NatureUser")) {
				BaseNatureUser nu = new BaseNatureUser((String) null);
				return new NatureUserParser(nu, handler);
			}
			throw new UnknowObjectException();
		}

		// Looks up the stored version of an incoming full user by its key; null when it is not
		// stored yet.
		public Object findOldObject(Object item) throws ImportException {
			if (item instanceof NatureUser) {
				NatureUser nu = (NatureUser)item;
				return findNatureUser(nu.getId());
			}
			throw new UnknowObjectException();
		}

		public ChildPackage<?> getPackage(Object data) throws ImportException {
			if (data instanceof NatureUser) {
				NatureUser nu = (NatureUser)data;
				return new NatureUserPackage(nu);
			}
			throw new UnknowObjectException();
		  }

		// A full user, except when deleting, first gets a placeholder owner if needed, so its
		// OWNERID refers to an existing row. Short users are inserted only when new. The
		// NatureUser branch is tested first, so a full user never reaches importINatureUser.
		public void importObject(ImportKind kind, Object obj,
				ProgressListener listener) throws ImportException {
			if (obj instanceof NatureUser) {
				NatureUser nu = (NatureUser)obj;
				if (kind != ImportKind.DELETE) {
					try {
						checkOwner(nu.getOwnerId());
					}
					catch (Exception e) {
						throw new ImportException(e);
					}
					
				}
				importNatureUser(kind, nu);
			}
			else if (obj instanceof INatureUser) {
				INatureUser nu = (INatureUser)obj;
				importINatureUser(nu);
			}
			else {
				throw new UnknowObjectException();
			}
		}

		// Without a user code, exports one package per user in the parameter regions. With a code,
		// exports one package for that user and attaches its owner chain, nearest owner first,
		// each with its region codes, so the importer can rebuild the missing owners.
		public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
				throws WeldalinException {
			List<ChildPackage<?>> list = new ArrayList<ChildPackage<?>>();
			if (params.getNuCode() == null) {
				for (NatureUser nu : getNatureUserByRegions(params.getRegionCodes(), params.isIncludeChildReg())) {
					NatureUserPackage pkg = new NatureUserPackage(nu);
					list.add(pkg);
				}
				return list;
			}
			else {
				NatureUser nu = findNatureUser(params.getNuCode());
				NatureUserPackage pkg = new NatureUserPackage(nu);
				list.add(pkg);

				INatureUser owner = nu;
				while (owner != null && owner.getOwnerId() != null) {
					owner = findINatureUser(owner.getOwnerId());
					if (owner != null) {
						pkg.addOwner(owner);
						owner.setRegionCodes(getRegionCodes(owner.getId()));
					}
				}
				return list;
			}
		}

		public String getDescription(String nuCode) throws DaoException {
			return getDescrDAO().getDescr(nuCode);
		}

		public void setDescription(String nuCode, String descr) throws DaoException {
			getDescrDAO().setDescr(nuCode, descr);
		}

		private NatureUserDescrDAO getDescrDAO() {
			if (descrDAO == null) {
				descrDAO = new NatureUserDescrDAO();
			}
			return descrDAO;
		}
		
		// The list is reset even when sending fails, so stale entries are never sent twice.
		public void sendLog() {
			try {
				sendLog(logList);
			}
			finally {
				logList = null;
			}
		}
		
		public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
			return true;
		}

		public List<NuDataBlock> getNuDataBlocks() throws DaoException {
			NuDataBlockDAO dao = new NuDataBlockDAO();
			return dao.getList();
		}

		// Rebuilds the table that records which users have data in which block. Every configured
		// table query returns user codes in its first column; codes are trimmed and gathered per
		// block code, and the old rows are then replaced in one commit. When the listener cancels,
		// the method returns before anything is deleted.
		public void checkNuData(ProgressListener l) throws DaoException {
			NuDataTableDAO dao = new NuDataTableDAO();
			NuDataCheckDAO checkDao = getNuDataCheckDAO();
			try {
				List<NuDataTable> tables = dao.getList();
				int count = tables.size();
				if (l != null) {
					l.showProgress(new ProgressEvent("", "0 %", count, 0));
				}
				TreeMap<Integer, TreeMap<String, String>> map = new TreeMap<Integer, TreeMap<String, String>>();
				int pos = 0;
				for (NuDataTable table : tables) {
					PreparedStatement stat = getConnection().prepareStatement(table.getSelectQuery());
					try {
						ResultSet resultSet = stat.executeQuery();
						try {
							// Tables sharing a block code feed the same sorted set, so a user
							// listed by several tables yields one row per block.
							TreeMap<String, String> nuMap = map.get(table.getCode());
							if (nuMap == null) {
								nuMap = new TreeMap<String, String>();
								map.put(table.getCode(), nuMap);
							}
							while (resultSet.next()) {
								String nuCode = resultSet.getString(1);
								if (nuCode != null) {
									nuCode = nuCode.trim();
									nuMap.put(nuCode, "");
								}
							}
						}
						finally {
							resultSet.close();
						}
					}
					finally {
						stat.close();
					}
					if (l != null) {
						pos++;
						// Progress is reported in whole percent; after 2 of 3 tables, 66.67 rounds
						// to 67 %.
						int percent = (int)Math.round(pos*100.0/count);
						if (!l.changeProgress(new ProgressEvent("", percent+" %", count, pos)))
							return;
					}
				}
				// Old rows are removed only after every query succeeded; an empty table list
				// removes them all and commits an empty state.
				checkDao.remove();
				for (Integer blockCode: map.keySet()) {
					TreeMap<String, String> nuMap = map.get(blockCode);
					for (String nuCode : nuMap.keySet()) {
						checkDao.insert(nuCode, blockCode);
					}
				}
				commit();
			}
			catch (Exception e) {
				rollback();
				throw new DaoException(e);
			}
		}

		private NuDataCheckDAO getNuDataCheckDAO() {
			if (nuDataCheckDAO == null) {
				nuDataCheckDAO = new NuDataCheckDAO();
			}
			return nuDataCheckDAO;
		}
		
		public boolean existsNuData(String nuCode) {
			return getNuDataCheckDAO().existsNuData(nuCode);
		}

		public boolean existsNuData(String nuCode, int blockCode) {
			return getNuDataCheckDAO().existsNuData(nuCode, blockCode);
		}
		public LegendController getLegendController() {
			if (legendController == null) {
				legendController = new LegendDAO();
			}
			return legendController;
		}

		public GeoDataController getCoordController() {
			if (coordController == null) {
				coordController = new GeoDataDAO();
			}
			return coordController;
		}
		
		// 0 when no filter is set, 1 when only REG_KEY and/or GEO_KEY are set, and 2 when any
		// value filter is present. For example, {reg} and {reg, geo} give 1, while {reg, inn} and
		// {code} give 2.
		public int getFilterLevel() {
			int result;
			if (getFilterSet().size() == 0)
				result = 0;
			else if (getFilterSet().size() == 1) {
				if (getFilterSet().containsKey(REG_KEY) || getFilterSet().containsKey(GEO_KEY))
					result = 1;
				else
					result = 2;
			}
			else {
				if (getFilterSet().size() == 2 && getFilterSet().containsKey(REG_KEY) &&
						getFilterSet().containsKey(GEO_KEY))
					result = 1;
				else
					result = 2;
			}

			return result;
		}
		  
		public HashMap<String, ArrayList<String>> getFilterSet(){
			if (filterSet == null) {
				filterSet = new HashMap<String, ArrayList<String>>();
			}
			return filterSet;
		}
		
		public boolean isExistsFilter(String key) {
			return getFilterSet().containsKey(key);
		}
		
		// An absent key yields a new empty list that is not stored, so adding to it does not
		// create a filter.
		public ArrayList<String> getFilter(String key) {
			if (isExistsFilter(key)) {
				return getFilterSet().get(key);
			}
			return new ArrayList<String>();
		}
		
		// Values are appended, duplicates included. The filters read only the first value of a key
		// (except EXT_KEY), so a later put for the same key has no effect until filterSet is
		// cleared.
		public void putFilter(String key, String val) {
			if (getFilterSet().containsKey(key))	getFilterSet().get(key).add(val);
			else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(val);
				getFilterSet().put(key, list);
			}
		}
		
		public void putFilter(String key, ArrayList<String> val) {
			if (getFilterSet().containsKey(key))	getFilterSet().get(key).addAll(val);
			else {
				ArrayList<String> list = new ArrayList<String>();
				list.addAll(val);
				getFilterSet().put(key, list);
			}
		}
		
		// Array form used for region codes.
		public void putFilter(String key, String[] val) {
			if (getFilterSet().containsKey(key)) {
				for(int i =0; i<val.length; i++){
					getFilterSet().get(key).add(val[i]);
				}
			}
			else {
				ArrayList<String> list = new ArrayList<String>();
				for(int i =0; i<val.length; i++){
					list.add(val[i]);
				}
				getFilterSet().put(key, list);
			}
		}
		
		// Collection form used by setFilter for attribute-matched codes.
		private void putFilter(String key, Collection<String> codes) {
			if (getFilterSet().containsKey(key))	getFilterSet().get(key).addAll(codes);
			else {
				ArrayList<String> list = new ArrayList<String>();
				list.addAll(codes);
				getFilterSet().put(key, list);
			}
		}
		
		private void clearFilter(){
			getFilterSet().clear();
		}
		
		// Narrows the list in place, one filter at a time. The key prefix uses startsWith, so "01"
		// keeps "0105" but drops "0201". INN, OKPO, OGRN, OKVED and OK29 need exact equality, so a
		// null field is dropped. The name test is a case-insensitive substring check, and EXT_KEY
		// keeps only codes in its list.
		private List<INatureUser> iExecuteFilter(List<INatureUser> result) {
			if(isExistsFilter(CODE_KEY)){
				String id = getFilter(CODE_KEY).get(0);					
				// The index advances only when the element is kept, because remove shifts the next
				// element into position i.
				for (int i=0; i<result.size();){
					if(!result.get(i).getId().startsWith(id)){
						result.remove(i);
					}else i++;
				}
			}
			if(isExistsFilter(INN_KEY)){
				String inn = getFilter(INN_KEY).get(0);					
				for (int i=0; i<result.size();){
					if(!inn.equals(result.get(i).getInn())){
						result.remove(i);
					}else i++;
				}
			}
			if(isExistsFilter(OKPO_KEY)){
				String okpo = getFilter(OKPO_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!okpo.equals(result.get(i).getOkpo())){
						result.remove(i);
					}else i++;
				}
			}
			if(isExistsFilter(OGRN_KEY)){
				String ogrn = getFilter(OGRN_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!ogrn.equals(result.get(i).getOgrn())){
						result.remove(i);
					}else i++;
				}
			}			
			if(isExistsFilter(OKVED_KEY)){
				String okved = getFilter(OKVED_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!okved.equals(result.get(i).getOkved())){
						result.remove(i);
					}else i++;
				}
			}			
			if(isExistsFilter(OK29_KEY)){
				String ok29 = getFilter(OK29_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!ok29.equals(result.get(i).getOk29())){
						result.remove(i);
					}else i++;
				}
			}	
			
			//здесь добавлять все такие же
			if(isExistsFilter(NAME_KEY)){
				String name = getFilter(NAME_KEY).get(0).toUpperCase();
				for (int i=0; i<result.size();){
					if(result.get(i).getName()==null||!result.get(i).getName().toUpperCase().contains(name)){
						result.remove(i);
					}else i++;
				}
			}
			
			if(isExistsFilter(EXT_KEY)){
				ArrayList<String> codes = getFilter(EXT_KEY);
				for (int i=0; i<result.size();){
					if(!codes.contains(result.get(i).getId())){
						result.remove(i);
					}else i++;
				}
			}
			return result;
		}
		
		// Same filtering rules as iExecuteFilter, applied to full users.
		private List<NatureUser> executeFilter(List<NatureUser> result) {
			if(isExistsFilter(CODE_KEY)){
				String id = getFilter(CODE_KEY).get(0);					
				for (int i=0; i<result.size();){
					if(!result.get(i).getId().startsWith(id)){
						result.remove(i);
					}else i++;
				}
			}
			if(isExistsFilter(INN_KEY)){
				String inn = getFilter(INN_KEY).get(0);					
				for (int i=0; i<result.size();){
					if(!inn.equals(result.get(i).getInn())){
						result.remove(i);
					}else i++;
				}
			}
			if(isExistsFilter(OKPO_KEY)){
				String okpo = getFilter(OKPO_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!okpo.equals(result.get(i).getOkpo())){
						result.remove(i);
					}else i++;
				}
			}
			if(isExistsFilter(OGRN_KEY)){
				String ogrn = getFilter(OGRN_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!ogrn.equals(result.get(i).getOgrn())){
						result.remove(i);
					}else i++;
				}
			}			
			if(isExistsFilter(OKVED_KEY)){
				String okved = getFilter(OKVED_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!okved.equals(result.get(i).getOkved())){
						result.remove(i);
					}else i++;
				}
			}			
			if(isExistsFilter(OK29_KEY)){
				String ok29 = getFilter(OK29_KEY).get(0);
				for (int i=0; i<result.size();){
					if(!ok29.equals(result.get(i).getOk29())){
						result.remove(i);
					}else i++;
				}
			}				
			
			//здесь добавлять все такие же
			if(isExistsFilter(NAME_KEY)){
				String name = getFilter(NAME_KEY).get(0).toUpperCase();
				for (int i=0; i<result.size();){
					if(result.get(i).getName()==null||!result.get(i).getName().toUpperCase().contains(name)){
						result.remove(i);
					}else i++;
				}
			}
			
			if(isExistsFilter(EXT_KEY)){
				ArrayList<String> codes = getFilter(EXT_KEY);
				for (int i=0; i<result.size();){
					if(!codes.contains(result.get(i).getId())){
						result.remove(i);
					}else i++;
				}
			}
			return result;
		}
				
		// Copies each non-empty field of the sample user into filterSet. When attributes or
		// extended attributes are present, the matching user codes from attributeDao become the
		// "ext" filter. A null code collection adds no filter and every row passes, while an empty
		// one removes all rows.
		private void setFilter (NatureUser natureUser) throws DaoException {
			if (natureUser.getId() != null && natureUser.getId().length() > 0) {
				putFilter(CODE_KEY, natureUser.getId());
			}
			if (natureUser.getInn() != null && natureUser.getInn().length() > 0) {
				putFilter(INN_KEY, natureUser.getInn());
			}
			if (natureUser.getOkpo() != null && natureUser.getOkpo().length() > 0) {
				putFilter(OKPO_KEY, natureUser.getOkpo());
			}
			if (natureUser.getOgrn() != null && natureUser.getOgrn().length() > 0) {
				putFilter(OGRN_KEY, natureUser.getOgrn());
			}
			if (natureUser.getOkved() != null && natureUser.getOkved().length() > 0) {
				putFilter(OKVED_KEY, natureUser.getOkved());
			}
			if (natureUser.getOk29() != null && natureUser.getOk29().length() > 0) {
				putFilter(OK29_KEY, natureUser.getOk29());
			}
			
			if (natureUser.getName() != null && natureUser.getName().length() > 0) {
				putFilter(NAME_KEY, natureUser.getName());
			}			
			boolean hasAttributes = natureUser.getAttributes() != null;
			if (hasAttributes)
				hasAttributes = natureUser.getAttributes().length>0;
			boolean hasExtAttributes = natureUser.existsExtAttributes();
			if (hasAttributes || hasExtAttributes) {
				Collection<String> codes = attributeDao.getNuCodes(natureUser.getAttributes(), natureUser.getExtAttributes());
				if (codes != null) {
					this.putFilter("ext", codes);
				}
			}
		}

		// Stores the list for getLoadConf; no query here reads it.
		public void setLoadConf(List<String> conf) {
			this.conf = conf; 
		}

		public List<String> getLoadConf() {
			return conf;
		}
		
		// First KODP returned by GETMAINPR for the code; null when none is returned or on any
		// error.
		public String getMainOwnerNuCode(String nuCode) {
			try {
				String query = "SELECT KODP FROM GETMAINPR(?)";
	  			PreparedStatement selectStatement = prepareStatement(query);
	  			selectStatement.setString(1, nuCode);
	  			ResultSet rs = executeQuery(selectStatement);
	  			try {
	  				if (rs.next()) {
	  					return rs.getString(1);
	  				}
	  			}
	  			finally {
	  				rs.close();
	  			}
	  		}
	  		catch (Exception e) {
	  			e.printStackTrace();
	  		}
	  		return null;
		}
		
		// Starts from the sentinel 10 and lowers it for each attribute in range, then maps an
		// unchanged 10 to 0. Attributes {3, 16, 15} give 10, then 3 for 16 (since 23 > 16), then 2
		// for 15 (since 16 > 15), so the result is 2. The value is also stored in onvCat.
		public int getONVCategory(NatureUser nu) {
			onvCat = 10;
			if (nu != null && nu.getAttributes() != null) {
				// attributes 14..17 stand for categories 1..4; the lowest one wins
				for (int a : nu.getAttributes()) {
					if (a >= 14 &&
					    a <= 17 &&
					    onvCat + 13 > a) {
						onvCat = a - 13;
					}
				}
			}
			if (onvCat == 10)
				onvCat = 0;
			return onvCat;
		}
		
		// A missing user yields 0.
		public int getONVCategory(String nuCode) {
			NatureUser nu = findNatureUser(nuCode);
			return getONVCategory(nu);
		}

		// Takes effect for every later query on this instance until it is changed again.
		public void showHide(boolean value) {
			isShowHide = value;	
		}

		// Replaces each user's geo data with the stored record. A DaoException stops the loop,
		// leaving later users unchanged.
		public void fillGeoData(List<INatureUser> nuList) {
			try{
				for(INatureUser nu: nuList){
					nu.setGeoData(getCoordController().find(nu.getId()));
				}
			}catch (DaoException e) {
				e.printStackTrace();
			}
		}

		// True only when the table has no rows; any error returns false.
		public boolean isNullNatureUserList() {
			try {
				String query = "SELECT count(*) FROM " +getTableName();
	  			PreparedStatement selectStatement = prepareStatement(query);
	  			ResultSet rs = executeQuery(selectStatement);
	  			try {
	  				if (rs.next()) {
	  					int num = rs.getInt(1);
  						return num==0;
	  				}
	  			}
	  			finally {
	  				rs.close();
	  			}
	  		}
	  		catch (Exception e) {
	  			e.printStackTrace();
	  		}
	  		return false;
		}

	    // SAX-parses a stream with external entities disabled and wraps every parser or IO failure
	    // in WeldalinException.
	    private void parseBlob(InputStream stream, DefaultHandler handler) throws WeldalinException {
	    	SAXParserFactory factory = SAXParserFactory.newInstance();
	    	SAXParser saxParser = null;
	    	try {
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		saxParser = factory.newSAXParser();
				saxParser.parse(stream, handler);
			}
			catch (ParserConfigurationException e) {
				throw new WeldalinException(e);
			}
			catch (SAXException e) {
				throw new WeldalinException(e);
			}
			catch (IOException e) {
				throw new WeldalinException(e);
			}
	    }
	    
	    
		// SAX handler that fills one NatureUser: the first element must be NatureUser; its
		// attributes go to fromXML, and a NatureUserParser is installed for the nested elements.
		// All later elements are forwarded to that parser.
		public class NatureUserHandler extends XMLReaderHandler {
			protected NatureUser nu;

			public NatureUserHandler() {
			}

			public NatureUserHandler(NatureUser nu) {
				this.nu = nu;
			}

			public NatureUser getNatureUser() {
				return nu;
			}

			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				// A null root name marks the first element; each later element goes to the
				// installed parser.
				if (rootName == null) {
					rootName = qName;
					createParser(attributes);
				}
				else {
					if (handler != null)
						isParse = handler.startElement(qName, attributes);
				}
			}

			protected void createParser(Attributes attributes) throws SAXException {
				if (rootName.equals("NatureUser")) {
					// The no-argument constructor leaves nu null, so a BaseNatureUser with an
					// empty key is created to receive the parsed fields.
					if (nu == null)
						nu = new BaseNatureUser("");
					((BaseNatureUser)nu).fromXML("NatureUser", attributes);
					handler = new NatureUserParser((BaseNatureUser)nu, this);
				}
				else {
					throw new SAXException("Неизвестный формат файла");
				}
			}
		}
}
