/*
 * Base persistence for methodics records, where each instance keeps one lazily prepared statement
 * per operation and reuses it on later calls. A record is assembled from four places: a
 * subclass-defined row in getTableName(), a header row, an optional second table and the pollutant
 * rows, all keyed by the same methodics ID. findMethodics asks the subclass (InitData) to build
 * the object and then attaches the related lists. insertMethodics and updateMethodics write the
 * main row first, then the second-table and pollutant rows, and commit once at the end. Updates
 * use optimistic locking through a VERSION column.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.Interval;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.png.dao.DopInfoDAO;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class AbstractMethodicsDAO extends AbstractDao implements IMethodicsDAO {
	/**
	 * Looked up once through the service locator and then cached for the life of this DAO.
	 */
	private PollutantsController pollutantDAO;

	/**
	 * Protected so subclasses can reuse the cached delete statement; deleteMethodics prepares it
	 * on first use.
	 */
	protected PreparedStatement deleteStatement;
	private PreparedStatement checkVersionStatement;

	private PreparedStatement selectStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private MethodicsHeaderDAO headerDao;
	private InventoryController inventoryController;
	/**
	 * Set after a failed service lookup so getInventoryController does not retry it; from then on
	 * that method returns null.
	 */
	private boolean invenoryNotExists;

	private DopInfoDAO dopInfoDao;
	private IntervalDAO intervalDao;
	
	/**
	 * Defaults to a DopInfoDAO that is created on first call, so the null check in deleteMethodics
	 * can only matter for subclasses that override this.
	 */
	protected SecondTableDAO getSecondDAO(){
		if(dopInfoDao==null){
			dopInfoDao = new DopInfoDAO();
		}
		return dopInfoDao;
	}
	private static final String[][] PK_FIELDS = {
		{"ID", "numeric(18) not null"},
	};
	protected String[][] getPkFieldsList(){
		return PK_FIELDS;		
	}
	private static final String[][] FIELDS = {
		{"VERSION", "integer"},
	};

	/**
	 * Static, so every DAO instance of every subclass shares one pollutant DAO.
	 */
	private static IPollutantAirDAO pollutantAirDAO;

	protected String[][] getFieldsList(){
		return FIELDS;		
	}
	@Override
	protected void executeScript() {
		createForeignKey();	
	}

	@Override
	protected String getUpdateSql(){
		// Column 0 of the fields list is skipped, so a list with only VERSION yields no update
		// statement. With {VERSION, DATA} the loop runs zero times and the result is "update
		// <table> set DATA=? " followed by getWhere().
		if (getFieldsList() == null || getFieldsList().length <= 1) {
			return null;
		}
		StringBuffer result = new StringBuffer("update ");
		result.append(getTableName());
		result.append(" set ");
		for(int i = 1; i < getFieldsList().length - 1; i++){
			result.append(getFieldsList()[i][0]);
			result.append("=?,  ");
		}
		result.append(getFieldsList()[getFieldsList().length - 1][0]);
		result.append("=? ");
		result.append(getWhere());
		return result.toString();
	}


	/**
	 * Ties the ID column to LISTMETODICS so that deleting or renumbering a parent row cascades
	 * here. A failure is rolled back and printed, not rethrown.
	 */
	protected void createForeignKey() {
		try {
			String foreignKey = 
					new StringBuilder("alter table ")
					.append(getTableName())
					.append(" add foreign key(ID) references ")
					.append("LISTMETODICS")
					.append("(ID) on update cascade on delete cascade")
					.toString();
			Statement statement = getConnection().createStatement();
			statement.execute(foreignKey);
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	/**
	 * Raises VERSION only when the stored value still equals the caller's. When zero rows are
	 * updated, the record was changed since it was read.
	 */
	protected String getCheckVersionSql() {
		return new StringBuilder("update ")
				.append(getTableName())
				.append(" set VERSION=VERSION+1 where ID = ? and VERSION=?")
				.toString();
	}

	public void deleteMethodics(IMethodics methodics) throws DaoException {
		deleteMethodics(methodics.getID());
	}

	/**
	 * Removes the main row, the second-table rows, the pollutants and the header for the ID, then
	 * commits once.
	 */
	public void deleteMethodics(long id) throws DaoException {
		try {
			if(deleteStatement == null){
				deleteStatement = prepareStatement(getDeleteSql());
			}
			deleteStatement.setLong(1, id);
			executeUpdate(deleteStatement);
			if(getSecondDAO() != null){
				getSecondDAO().deleteAll(id);
			}
			getPollutantAirDAO().deletePollutants(id);
			getHeaderDAO().deleteMethodics(id);
			commit();
		} catch (SQLException e) {
			throw new DaoException(e);
		}		
	}

	/**
	 * Example: a record read at version 3 sets the row to 4 if it is still 3. If another writer
	 * already moved it to 4, the count is 0 and a DaoException is thrown with a message saying
	 * another user or process changed the data.
	 */
	protected void checkVersion(IMethodics data) throws SQLException, DaoException {
		if(checkVersionStatement == null){
			checkVersionStatement = prepareStatement(getCheckVersionSql());
		}
		checkVersionStatement.setLong(1, data.getID());
		checkVersionStatement.setInt(2, data.getVersion());
		int count = checkVersionStatement.executeUpdate();
		if(count == 0){
			throw new DaoException("Данные изменены другим пользователем или процессом.");
		}		
	}

	protected PollutantsController getPollutantController() throws ServiceLocatorException {
		if(pollutantDAO == null){
			pollutantDAO = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantDAO;
	}
	protected IPollutantAirDAO getPollutantAirDAO() throws DaoException {
		if(pollutantAirDAO==null){
			pollutantAirDAO = new PollutantAirDAO();
		}
		return pollutantAirDAO;
	}
 

	protected IMethodicsHeaderDAO getHeaderDAO() {
		if(headerDao==null){
			headerDao = new MethodicsHeaderDAO();
		}
		return headerDao;
	}

	public List<IMethodicsHeader> getHeadersList(String userid, int sourceNumber) throws DaoException {
		return getHeaderDAO().selectMethodicsHeaders(userid, getCodeMethodics(), sourceNumber);
	}
	public List<IMethodicsHeader> getHeadersList(String userid) throws DaoException {
		return getHeaderDAO().selectMethodicsHeaders(userid, getCodeMethodics());
	}
	public void updateHeader(IMethodicsHeader header) throws DaoException {
		getHeaderDAO().updateMethodics(header);
	}

	public IMethodicsHeader createMethodicsHeader(String userId, int sourceNumber,
			String sourceName) throws DaoException {
		return getHeaderDAO().createMethodicsHeader(getCodeMethodics(), userId, sourceNumber, sourceName);
	}
	@Override
	public void insertMethodicsHeader(IMethodicsHeader header) throws DaoException {
		getHeaderDAO().insertMethodics(header);
	}
	public IMethodicsHeader findMethodicsHeader(long id) throws DaoException {
		return getHeaderDAO().findMethodics(id);
	}

	/**
	 * Only a record that InitData reports as not new gets its second-table rows and pollutants
	 * added, because a new object has nothing stored under its ID. The result set is closed even
	 * when building the object fails.
	 */
	public IMethodics findMethodics(long id) throws DaoException {
		try{
			if(selectStatement == null){
				selectStatement = prepareStatement(getSelectSql());
			}
			selectStatement.setLong(1, id);
			ResultSet rs = executeQuery(selectStatement);
			try {
				AbstractMethodics result=InitData(id, rs);
				if (result!=null && !result.isNew()) {
				 
					// A null list means the subclass keeps no second table, so nothing is loaded
					// for it.
					if(result.getSecondDAOList() != null){
						result.getSecondDAOList().addAll(getSecondDAO().list(id));
					}
					result.getPollutants().addAll(getPollutantAirDAO().selectByMetodicTO(id));
				}
				return result;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Reads the row that findMethodics selected and returns the assembled object; it may mark the
	 * object new when no row exists.
	 */
	protected abstract AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException;

	protected abstract void insertData(PreparedStatement insertStatement, IMethodics methodics) throws SQLException;
	protected abstract void updateData(PreparedStatement updateStatement, IMethodics methodics) throws SQLException;





	/**
	 * The flags are reset only after commit, so an object whose write failed stays new and dirty
	 * and can be saved again.
	 */
	public void insertMethodics(IMethodics methodics) throws DaoException {
		try {
			if(insertStatement == null){
				insertStatement = prepareStatement(getInsertSql());
			}
			insertData(insertStatement, methodics);
			execute(insertStatement);


			List<?> secondList = ((AbstractMethodics)methodics).getSecondDAOList();
			if(secondList != null){
				getSecondDAO().insertAll(methodics.getID(), secondList);
			}
			getPollutantAirDAO().insertPollutants(methodics.getID(), methodics.getPollutants());
			commit();	methodics.resetNew();
			methodics.resetDirty();
		} catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	/**
	 * An object that has never been stored is routed to insert instead. Version 0 skips the check,
	 * so such rows are written without optimistic locking.
	 */
	public void updateMethodics(IMethodics methodics) throws DaoException {
		if(methodics.isNew()){
			insertMethodics(methodics);
			return;
		}
		int oldVersion = methodics.getVersion();
		try{
			if(methodics.getVersion()!=0){
				checkVersion(methodics);
			}
			AbstractMethodics data = (AbstractMethodics) methodics;
			// Keeps the in-memory version equal to the value checkVersion just wrote. For example,
			// 3 becomes 4 in both places.
			data.setVersion(data.getVersion() +1);

			// An empty or null statement skips rewriting the main row; related rows are still
			// written.
			String sql = getUpdateInsertSql();
			if(sql != null && sql.length() > 0){
				if(updateStatement == null){
					updateStatement = prepareStatement(sql);
				}
				insertData(updateStatement, methodics);
				executeUpdate(updateStatement);	
			}

			List<?> secondList = data.getSecondDAOList();
			if(secondList!=null){
				getSecondDAO().insertAll(methodics.getID(), secondList);
			}
			getPollutantAirDAO().insertPollutants(methodics.getID(), methodics.getPollutants());

			commit();	
			methodics.resetDirty();
		} catch (SQLException e) {
			// Rolls back the version increment together with the other writes and restores the
			// caller's version, so a retry checks against the original number.
			rollback();
			if(methodics.getVersion() != oldVersion){
				((AbstractMethodics) methodics).setVersion(oldVersion);
			}
			throw new DaoException(e);
		} catch (DaoException e) {
			rollback();
			((AbstractMethodics) methodics).setVersion(oldVersion);
			throw e;
		}
	}






	public InventoryController getInventoryController() {
		if(!invenoryNotExists && inventoryController==null){
			try {
				inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				invenoryNotExists = true;
				e.printStackTrace();
			}
		}
		return inventoryController;
	}

	/**
	 * Has no parsing here and always returns null; subclasses override it.
	 */
	public IMethodics parseMethodics(String calcData) {
		return null;
	}
	/**
	 * Sizes the buffer from available() and grows it when more bytes arrive. For example, if
	 * available() reports 0, the first 8192-byte read grows the buffer to 8192. Parsing disables
	 * external entities and external DTD loading, and the handler supplies the built object. A
	 * null blob yields null.
	 */
	protected AbstractMethodics loadCalc(Blob blob, MethodicHandler methodic) throws SQLException, IOException, UnsupportedEncodingException, DaoException {
		if(blob!=null){
			InputStream stream = blob.getBinaryStream();
			try{
				int l = 0;
				int pos = 0;
				int streamLength = stream.available();
				byte[] b1 = new byte[8*1024];
				byte[] b = new byte[streamLength];

				// read the whole blob, growing the buffer if available() was too small
				do{
					l = stream.read(b1);
					if(l > 0){
						if(pos + l > b.length){
							byte[] tmp = b;
							b = new byte[pos + l];
							System.arraycopy(tmp, 0, b, 0, tmp.length);
						}
						System.arraycopy(b1, 0, b, pos, l);
						pos += l;
					}
				}while(l > 0);


				String xml = new String(b, "UTF-8");

				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					SAXParser saxParser = factory.newSAXParser();
					StringReader reader = new StringReader(xml);
					saxParser.parse(new InputSource(reader), methodic);
					return methodic.getMethodics();
				} catch (ParserConfigurationException e) {
					throw new DaoException(e); 
				} catch (SAXException e) {
					throw new DaoException(e); 
				}
			}finally{
				stream.close();
			}
		}
		return null;
	}



	protected abstract MethodicHandler createHandler(AbstractMethodics methodics);



	/**
	 * Intervals are stored per NUCODE through one IntervalDAO that is created on first use.
	 */
	public List<Interval> getIntervalList(String nuCode) {
		return getIntervalDAO().getList(nuCode);
	}



	public void saveIntervalList(String nuCode, List<Interval> intervalList) {
		getIntervalDAO().save(nuCode, intervalList);
	}
	private IntervalDAO getIntervalDAO() {
		if(intervalDao==null){
			intervalDao = new IntervalDAO();
		}
		return intervalDao;
	}








}
