/*
 * Stores one inventory record per year, period and user code in INVENTORY_FLAM, adding a yield
 * column, per-source extra parameters and payment handling on top of the inherited inventory bean.
 * Reads go through loadInventory, then getInventory, which adds the maximum source number, the
 * sources with their hours, and optionally their pollutants; period 5 merges quarters 1 to 4.
 * Writes go through update, which runs doUpdate over the header row, the modified sources and the
 * dirty parameter objects, then commits or rolls back. Helper DAOs and the payment controller are
 * created on first use and cached in fields. Export, import and parsing route inventory objects
 * and Flambeau7Payment objects to separate handlers.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.Flambeau7Payment;
import weldalin.ecosafe.flambeau.FlambeauInvPackage;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.NuSumData;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Stateless bean published through the remote Flambeau7Controller interface; its DAO fields are
 * per-instance caches filled by the getters below.
 */
@Remote(Flambeau7Controller.class)
@Stateless
public class FInventory7ControllerBean extends InventoryControllerBean implements Flambeau7Controller {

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

	@Override
	protected void executeScript() {
	}

	/**
	 * setInsertStatement binds the six FIELDS columns at indexes 1 to 6 and the three key columns
	 * at 7 to 9, so the insert SQL built from these arrays must list them in that order.
	 */
	final static String TABLE_NAME ="INVENTORY_FLAM";
	/**
	 * Composite key; setUpdateStatement and delete bind it in this order: year, period, user code.
	 */
	private final String[][] PK_FIELDS = {
		{ "YEAR_", "integer" },
		{ "PERIOD", "smallint" },
		{ "NUCODE", "varchar(20)" }
	};
	private final String[][] FIELDS = {
		{"VERSION", "integer"},
		{"CREATETIME", "numeric(15)"},
		{"CHANGETIME", "numeric(15)"},
		{"CREATOR", "varchar(50)"},
		{"CHANGER", "varchar(50)"},
		{"YIELD", "NUMERIC(15,3)"}
	};

/**
 * Each helper DAO starts null and is created by its getter on first call, then reused.
 */
private FlambeauKvDAO flambeauKvDAO;
private FlambeauDAO flambeauDAO; 
private NuPngPaymentDAO nuPngPaymentDAO; 
private PaymentController paymentController;
protected Payment7DAO paymentDAO;
private BaseProcDAO procDAO;
	
	@Override
	protected InventoryDetails loadInventory(int year, int period, NatureUser nu, String region) throws DaoException {
		// Returns null for a missing user before any query is run.
		if (nu == null)
			return null;
		// When no region argument is given, the first region code of the user is used, if the user
		// has any region code.
		if ((region == null || region.length() == 0) && !nu.getRegionCodes().isEmpty())
			region = nu.getRegionCodes().get(0);
		// createInventory yields a FlambeauInventory, which the casts in rsToInventory and
		// setInsertStatement rely on.
		InventoryDetails inv = createInventory(year, period, nu, region);
	
		try {
			// The prepared statement is kept in the inherited selectStatement field, replaced on
			// every call.
			selectStatement = prepareStatement(getSelectSql());
			// The user's id is bound as the user code.
			setSelectParams(year, period, nu.getId(), region, selectStatement);
			ResultSet rs = executeQuery(selectStatement);
			try {
				// Only the first matching row is read; with no row the inventory is marked new, so
				// doUpdate later inserts rather than updates it.
				if (rs.next())
				  rsToInventory(inv, rs);
				else
				  inv.setNew();
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	
		return inv;
	}

	@Override
	protected void setInsertStatement(Inventory p, PreparedStatement insertStatement) throws SQLException {
		// Create and change time both take the same current millisecond value; the stored version
		// is the object's version plus one, e.g. 0 becomes 1; the creator comes from the system
		// property "user" and the changer starts null.
		long d = System.currentTimeMillis();
		insertStatement.setInt(1, p.getVersion()+1);
		insertStatement.setLong(2, d);
		insertStatement.setLong(3, d);
		insertStatement.setString(4, System.getProperty("user"));
		insertStatement.setString(5, null);
		insertStatement.setDouble(6, ((FlambeauInventory)p).getYield());
		insertStatement.setInt(7, p.getYear());
		insertStatement.setInt(8, p.getPeriod());
		insertStatement.setString(9, p.getNuCode());
	}

	@Override
	protected String getUpdateSql() {
		// Only change time, changer and yield are rewritten; version, create time and creator keep
		// their inserted values. The where clause's three parameters are bound at indexes 4 to 6.
		return "update "+getTableName()+" set CHANGETIME=?, CHANGER=?, YIELD=?  "+getWhere();
	}

	@Override
	protected void setUpdateStatement(Inventory p, PreparedStatement updateStatement) throws SQLException {
		long d = System.currentTimeMillis();
		updateStatement.setLong(1, d);
		updateStatement.setString(2, System.getProperty("user"));
		updateStatement.setDouble(3, ((FlambeauInventory)p).getYield());
		updateStatement.setInt(4, p.getYear());
		updateStatement.setInt(5, p.getPeriod());
		updateStatement.setString(6, p.getNuCode());
	}

	@Override
	protected void rsToInventory(InventoryDetails inv, ResultSet rs) throws SQLException {
		inv.setVersion(rs.getInt("VERSION"));
		// Times are stored as epoch milliseconds in numeric(15) columns and turned back into Date
		// objects.
		inv.setCreateTime(new Date(rs.getLong("CREATETIME")));
		inv.setChangeTime(new Date(rs.getLong("CHANGETIME")));
		inv.setChanger(rs.getString("CHANGER"));
		inv.setCreator(rs.getString("CREATOR"));
		((FlambeauInventory)inv).setYield(rs.getDouble("YIELD"));
	}

	@Override
	protected void setSelectParams(int year, int period, String nuCode, String region,
			PreparedStatement selectStatement) throws SQLException {
		// The binding depends on how many placeholders the select SQL has: 3 binds year, period
		// and code; 2 binds year and code with no period. Any other count leaves the parameters
		// unbound.
		if (selectStatement.getParameterMetaData().getParameterCount() == 3) {
			selectStatement.setInt(1, year);
			selectStatement.setInt(2, period);
			selectStatement.setString(3, nuCode);
		}
		if (selectStatement.getParameterMetaData().getParameterCount() == 2) {
			selectStatement.setInt(1, year);
			selectStatement.setString(2, nuCode);
		}
	}

	@Override
	public Inventory getInventory(TaskParams params) throws DaoException {
		// Delegates to the overload that takes the user code as a string, always asking for
		// pollutants.
		return getInventory(params.getYear(), params.getPeriod(), params.getNuCode(),params.getRegionCode(),true);
		
	}
	
	@Override
	public Inventory getInventory(int year, int period, NatureUser nu, String region, boolean withPolls) throws DaoException {
		
		// A negative period is read as period 0.
		if (period<0){
			period = 0;
		}

		InventoryDetails inv = loadInventory(year, period, nu, region);

		try {
			// The highest source number stored for this user code and year.
			inv.setMaxNumber(getEmissionSourcesDAO().getMaxNumber(inv.getNuCode(), inv.getYear()));
		} catch (SQLException e) {
			throw new DaoException(e);
		}

		loadEmissionSources(inv);

		if (withPolls) {
			for(EmissionSource es:inv.getSources()){
				// Any period other than 5 reads the pollutant list for that period alone.
				if (period!=5){
					es.setPollutants(getEmissionSourcesKvDAO().getPollutantSSList(inv.getYear(), inv.getPeriod(), inv.getNuCode(), es.getNumber()));
				}else{
					// Period 5 merges quarters 1 to 4: quarter 1's list becomes the base; later
					// quarters append codes not yet present and add emissionS and emissionY into
					// an existing entry. Example: a code with emissionY 2 in quarter 1 and 3 in
					// quarter 3 ends with 5.
					for (int kv=1;kv<=4;kv++){
						List<PollutantES> polls = getEmissionSourcesKvDAO().getPollutantSSList(inv.getYear(), kv, inv.getNuCode(), es.getNumber());
						
						if (kv==1){
							es.setPollutants(polls);
						}else {
							for(PollutantES poll:polls){
								if (es.getPollutant(poll.getCode())==null){
									es.getPollutants().add(poll);
								}else{
									es.getPollutant(poll.getCode()).setEmissionS(es.getPollutant(poll.getCode()).getEmissionS()+poll.getEmissionS());
									es.getPollutant(poll.getCode()).setEmissionY(es.getPollutant(poll.getCode()).getEmissionY()+poll.getEmissionY());
								}
							}
						}
					}
				}
			}
		}

		// Clears dirty flags so values set during loading are not taken for user edits by
		// doUpdate.
		inv.resetDirty();

		return inv;
	}
	
	public Inventory getInventoryWithNorm(int year, int period, String nu, String region) throws DaoException {
		// Delegates to the four-argument overload; nothing norm-specific happens here.
		return getInventory(year, period, nu, region);
	}
	/**
	 * Only sources that have an extra-parameter row for this year, period and code are loaded;
	 * each such row also gets its per-source parameters attached before the source numbers are
	 * collected.
	 */
	protected void loadEmissionSources(InventoryDetails inventory) throws DaoException {

		//получить список дополнительных параметров
		List<FlambeauKvParams> params = getFlambeauKvDAO().getList(inventory.getYear(),
				inventory.getPeriod(), inventory.getNuCode());
		for(FlambeauKvParams fkp:params){
			fkp.setFp(getFlambeauDAO().getParams(inventory.getNuCode(), fkp.getNumber()));
		}
		((FlambeauInventory)inventory).setFparams(params);
		//получить номера источников для списка дополнительных параметров
		Integer[] numbers = new Integer[params.size()];
		for(int i=0;i<params.size();i++){
			numbers[i] = params.get(i).getNumber();
		}
		//получить список источников
		List<EmissionSource> sources = getEmissionSourcesDAO().getList(inventory.getYear(), inventory.getNuCode(), numbers);
		inventory.setSources(sources);
		
		// A negative period loads no hours at all.
		if (inventory.getPeriod() < 0) {
			return;
		} else if (inventory.getPeriod() == 5) {

			// Period 5 saves each source's stored hours, zeroes them, then adds the hours of
			// quarters 1 to 4.
			Map<Integer, Integer> hours = new TreeMap<Integer, Integer>();
			for (EmissionSource ss : inventory.getSources()) {
				hours.put(ss.getNumber(), ss.getHours());
				ss.setHours(0);
			}
			
			for (int kv = 1; kv <= 4; kv++) {
				
				// получение списка значений по кварталу
				Map<Integer, EmissionSourceKv> kvMap = getEmissionSourcesKvDAO().getList(
						inventory.getYear(), inventory.getNuCode(), kv);

				for (int i = inventory.getSources().size() - 1; i >= 0; i--) {
					EmissionSource ss = inventory.getSources().get(i);
					EmissionSourceKv ssKv = kvMap.get(ss.getNumber());
					if (ssKv != null) {
						ss.setHours(ss.getHours() + ssKv.getHours());
					} else {
						ss.setHours(ss.getHours());
					}
					// The summed hours are marked clean on each quarter pass so they are not saved
					// back as an edit.
					ss.resetDirty();
				}
			}
			// A source whose quarter sum is 0 gets its saved stored hours back. Example: quarters
			// 100, 0 and 50 give 150; no quarter rows at all restore the stored value.
			for (EmissionSource ss : inventory.getSources())
				if (ss.getHours() == 0)
					ss.setHours(hours.get(ss.getNumber()));
		} else {
			// For one quarter or period 0, hours come from that period's row; a source without a
			// row is hidden and keeps its stored hours, divided by 4 with integer division when
			// the period is above 0 (10 becomes 2), unchanged for period 0.
			Map<Integer, EmissionSourceKv> kvMap = getEmissionSourcesKvDAO()
					.getList(inventory.getYear(), inventory.getNuCode(), inventory.getPeriod());
			
			for (int i = inventory.getSources().size() - 1; i >= 0; i--) {
				EmissionSource ss = inventory.getSources().get(i);
				EmissionSourceKv ssKv = kvMap.get(ss.getNumber());
				if (ssKv != null) {
					ss.setHours(ssKv.getHours());
				} else {
					inventory.hideSource(ss);
					int hours = ss.getHours();
					if (inventory.getPeriod() > 0) {
						hours = hours / 4;
					}
					ss.setHours(hours);
				}
				ss.resetDirty();
			}
		}
	}
	/**
	 * Removes the header row, then one extra-parameter row per entry of getFparams; the source
	 * rows themselves are left in place.
	 */
	@Override
	protected void doDelete(Inventory p)throws DaoException{
		
		this.delete(p.getYear(), p.getPeriod(), p.getNuCode());
		
		FlambeauInventory finv = (FlambeauInventory)p;
		for(FlambeauKvParams fkp:finv.getFparams()){
			getFlambeauKvDAO().delete(p.getYear(), p.getPeriod(), p.getNuCode(), fkp.getNumber());
		}
	}
	private void delete(int year, int period, String nu) throws DaoException {
		try {
			// The statement is closed in the finally block whether or not the delete succeeds.
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql()); 
			try{
				deleteStatement.setInt(1, year);
				deleteStatement.setInt(2, period);
				deleteStatement.setString(3, nu);
				executeUpdate(deleteStatement);
			}finally{
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	

	public FlambeauKvDAO getFlambeauKvDAO() {
		if (flambeauKvDAO == null) {
			flambeauKvDAO = new FlambeauKvDAO();
		}
		return flambeauKvDAO;
	}

	public FlambeauDAO getFlambeauDAO() {
		if (flambeauDAO == null) {
			flambeauDAO = new FlambeauDAO();
		}
		return flambeauDAO;
	}
	
	protected Payment7DAO getPaymentDAO(){
		if (paymentDAO == null) {
			paymentDAO = new Payment7DAO();
		}
		return paymentDAO;
	}


	/**
	 * Returns every source of the year for the code, without the extra-parameter filter used by
	 * loadEmissionSources.
	 */
	public List<EmissionSource> getEmissionSources(int year, String nuCode) throws DaoException {
		return getEmissionSourcesDAO().getList(year, nuCode);
	}

	/**
	 * kindConcurrent is not used. New, dirty and deleted flags are cleared only after the commit
	 * succeeds; any failure rolls back, rethrowing a DaoException as it is and wrapping anything
	 * else.
	 */
	@Override
	public void update(Inventory p, int kindConcurrent) throws DaoException {
		try {
			doUpdate(p);
			commit();
			p.resetNew();
			p.resetDirty();
			p.resetDeleted();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}		
	}
	
	/**
	 * Writes without committing, so update and importInventory decide the transaction's end. The
	 * header is written first, then each modified source, then the parameter objects, then a log
	 * entry is sent.
	 */
	protected void doUpdate(Inventory p) throws DaoException{
		try {
			if (p.isNew()){
				insert(p);
			}else{
				// The update statement is prepared once and kept in the inherited field for later
				// calls.
				if (updateStatement==null) {
					updateStatement = prepareStatement(getUpdateSql());
				}
				setUpdateStatement(p, updateStatement);
				executeUpdate(updateStatement);
			}
			Iterator<EmissionSource> it = p.modifiedSources();
			while (it.hasNext()) {
				EmissionSource ss = it.next();
				// For a deleted source only its extra-parameter row for this period is removed.
				if (ss.isDeleted()) {
					getFlambeauKvDAO().delete(p.getYear(), p.getPeriod(), p.getNuCode(), ss.getNumber());
					continue;
				}
				if (ss.isNew()){
					// A new source may already exist as a base row for the year from another
					// period; it is then updated if dirty instead of being inserted.
					EmissionSource oldss = getEmissionSourcesDAO().getEmissionSource(p.getYear(), p.getNuCode(), ss.getNumber());
					
					if (oldss==null){
						String reg = p.getRegion();
						// Region fallback: the inventory's region, else the user's first region
						// code via findRegion, else an empty string.
						if (reg==null || reg.length()==0) reg = findRegion(p);
						getEmissionSourcesDAO().insert(p.getYear(), p.getPeriod(), reg, p.getNuCode(), ss);
						getEmissionSourcesKvDAO().insert(p.getYear(), p.getNuCode(), p.getPeriod(), ss);
					}else {
						if (ss.isDirty()) {
							// For an existing source the region stored with that source takes
							// precedence over the inventory's region.
							String reg = getEmissionSourcesDAO().getEmissionSourceRegion(p.getNuCode(), p.getYear(), ss.getNumber());
							if (reg==null) reg = findRegion(p);
							getEmissionSourcesDAO().update(p.getYear(), p.getPeriod(), reg, p.getNuCode(), ss);
							getEmissionSourcesKvDAO().update(p.getYear(), p.getNuCode(), p.getPeriod(), ss);
						}
					}
					// Every new source gets a fresh extra-parameter row; its generated id is
					// copied onto the matching params object when one exists for that number.
					long id = getFlambeauKvDAO().insert(p.getYear(), p.getPeriod(), p.getNuCode(), ss.getNumber());
					FlambeauKvParams params = ((FlambeauInventory)p).getFParams(ss.getNumber());
					if (params!=null) params.setId(id);
				}else if (ss.isDirty()) {
						String reg = getEmissionSourcesDAO().getEmissionSourceRegion(p.getNuCode(), p.getYear(), ss.getNumber());
						if (reg==null) reg = findRegion(p);
						getEmissionSourcesDAO().update(p.getYear(), p.getPeriod(), reg, p.getNuCode(), ss);
						getEmissionSourcesKvDAO().update(p.getYear(), p.getNuCode(), p.getPeriod(), ss);
				}
			}
			List<FlambeauKvParams>fparams = ((FlambeauInventory)p).getFparams();
			for(FlambeauKvParams fp:fparams){
				if (fp.isDirty()) {
					getFlambeauKvDAO().update(p.getYear(),p.getPeriod(), p.getNuCode(), fp);
				}
				// Per-source parameters are written on their own dirty flag, independent of the
				// period row's flag.
				if (fp.getFp()!=null && fp.getFp().isDirty()) {
					getFlambeauDAO().update(p.getNuCode(), fp.getFp());
				}
			}
			sendLog(log(Level.INFO, "Изменение данных по факелам", p, 6));
		} catch (SQLException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	protected String findRegion(Inventory p) throws WeldalinException,
			ServiceLocatorException {
		// Returns the user's first region code, or an empty string when the user has none.
		List<String> regs = getNatureUserController().getRegionCodes(p.getNuCode());
		if (regs.size()>0) return regs.get(0);;
		return "";
	}
	
	

	protected NuPngPaymentDAO getNuPngPaymentDAO() {
		if (nuPngPaymentDAO == null) {
			nuPngPaymentDAO = new NuPngPaymentDAO();
		}
		return nuPngPaymentDAO;
	}

	@Override
	public FlambeauKvParams getFlambeauParams(int year, int period, String nuCode, int number) throws DaoException{
		// Combines the period-specific row with the per-source parameters kept independent of year
		// and period.
		FlambeauKvParams flameParams = getFlambeauKvDAO().getParams(year, period, nuCode, number);
		flameParams.setFp(getFlambeauDAO().getParams(nuCode, number));
		return flameParams;
	}
	
	protected InventoryDetails createInventory(int year, int period, NatureUser nu, String region){
		// Both factories return FlambeauInventory, which the casts throughout this class depend
		// on.
		return new FlambeauInventory(year, period, nu, region);
	};
	protected InventoryDetails createInventory(){
		return new FlambeauInventory();
	};

	@Override
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		// Base-class data is removed first, then the four helper DAOs in order; an exception at
		// one DAO stops the sequence, leaving the later ones untouched, and is wrapped as
		// WeldalinException.
		super.deleteNatureUser(nuCode);
		try{
			getFlambeauKvDAO().delete(nuCode);
			getFlambeauDAO().delete(nuCode);
			getPaymentDAO().delete(nuCode);
			getNuPngPaymentDAO().delete(nuCode);
		} catch (Exception e) {
			throw new WeldalinException(e);
		} 
	}

	@Override
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		// Same order and error handling as deleteNatureUser.
		super.changeNuCode(oldCode, newCode);
		try{
			getFlambeauKvDAO().changeNuCode(oldCode, newCode);
			getFlambeauDAO().changeNuCode(oldCode, newCode);
			getPaymentDAO().changeNuCode(oldCode, newCode);
			getNuPngPaymentDAO().changeNuCode(oldCode, newCode);
		} catch (Exception e) {
			throw new WeldalinException(e);
		} 
	}


	public PaymentController getPaymentController() throws ServiceLocatorException {
		if (paymentController == null) {
			// Looked up once through the service locator by interface name and cached for later
			// calls.
			paymentController = (PaymentController) ServiceLocatorFactory.getLocator().getService(
					PaymentController.class.getName());
		}
		return paymentController;
	}

	@Override
	public Map<NormPollKey, PaymentNormPollutant> getNormativMap(
			int year) throws DaoException {
		// The one-argument form requests the list with fullList false.
		return getNormativMap(year,false);
	}
	@Override
	public Map<NormPollKey, PaymentNormPollutant> getNormativMap(
			int year, boolean fullList) throws DaoException {
		try {
			return getPaymentController().getNormativMap(year,fullList);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}


	@Override
	public Payment getPayment(TaskParams params) throws DaoException {
		return getPaymentDAO().getPayment(params);
	}

	@Override
	public void removePayment(Payment p) throws DaoException {
		getPaymentDAO().remove(p);
		
	}

	@Override
	public List<PaymentNormPollutant> getNormPollutants(int year, boolean fullList) throws DaoException {
		return getPaymentDAO().getNormPollutants(year, fullList);
	}
	@Override
	public List<PaymentNormPollutant> getNormPollutants(int year) throws DaoException {
		return getPaymentDAO().getNormPollutants(year);
	}

	@Override
	public void update(Payment p) throws DaoException {
		getPaymentDAO().update(p);
		
	}
	
	public List<NuSumData> getSumDataList(int year,int period,String nuCode,boolean byJur) throws DaoException{
		return new ArrayList<NuSumData>();
	};

	private InventoryDetails resultSetToInv(int year, int period, ResultSet rs, NatureUser nu) throws SQLException, DaoException {
        // Built with a null region; the maximum number is read by year and user id before the
        // row's fields are copied.
        InventoryDetails inv = createInventory(year,period, nu, null);
        inv.setMaxNumber(getMaxNumber(year, nu.getId()));
        rsToInventory(inv, rs);
        return inv;
    }
	private List<Inventory> getList(int year, int period, String nuCode) throws DaoException {
        List<Inventory> list = new ArrayList<Inventory>();
        try {
            // The filter is built only from what is given: year only when non-negative, code only
            // when non-empty, with single quotes doubled. Example: year 2020 and code N1 give "
            // where YEAR_=2020 and NUCODE='N1'"; neither gives no where clause.
            String nuquery = (nuCode != null && nuCode.length() > 0) ? ("NUCODE='" + nuCode.replace("'", "''") + "'") : "";
            String y = year >= 0 ? ("YEAR_=" + year) : "";
            String where = "";
            if (y.length() > 0 || nuquery.length() > 0) {
                where = y;
                if (nuquery.length() > 0) {
                    if (where.length() > 0) {
                        where += " and ";
                    }
                    where += nuquery;
                }
                where = " where " + where;
            }
            PreparedStatement selectStatement = prepareStatement(getSelectAllSql() + where);
            try {
                ResultSet rs = executeQuery(selectStatement);
                try {
                    while (rs.next()) {
                        // Rows whose user code has no known user are logged and skipped; the
                        // period argument is applied to every row.
                        NatureUser nu = getNatureUserController().findNatureUser(rs.getString("NUCODE"));
                        if (nu != null) {
                            InventoryDetails inv = resultSetToInv(rs.getInt("YEAR_"),period, rs, nu);
                            list.add(inv);
                        } else {
                            getLogger().severe("Not found Nature User kod=" + rs.getString("NUCODE"));
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                selectStatement.close();
            }
            return list;
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    

	
	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
	 	try{
    		ArrayList<ChildPackage<?>> result = new ArrayList<ChildPackage<?>>();
            List<Inventory> list = new ArrayList();
            	// At most one inventory and one payment are exported, each only if it has sources
            	// or pollutants respectively.
            	Inventory invd = this.getInventory(params);
            	if (invd!=null) list.add(invd);
            for (Inventory inv : list) {
            	if(inv.getSources().size()>0){
	                FlambeauInvPackage pkg = new FlambeauInvPackage("", inv);
	                result.add(pkg);
            	}
            }
        	List<Payment> paymentList = new ArrayList();
        	Payment payment = this.getPayment(params);
           	if (payment!=null) paymentList.add(payment);
            int cntPay = 0;
        	for (Payment p : paymentList) {
        		if(p.getPollutants().size()>0){
        			result.add(getPaymentDAO().getPackage(p));
        			cntPay++;
        		}
			}
        	// When no payment package was added the whole result is emptied, so an inventory is
        	// never exported without a payment.
        	if (cntPay==0) result.clear();
            return result;
        }catch (DaoException e) {
        	throw new WeldalinException (e);
		}
	}

	@Override
	public void importObject(final ImportKind kind, Object obj, final ProgressListener listener)
			throws ImportException {
		// A null object is ignored without error.
		if (obj==null) return;
		try{
			if (obj instanceof FlambeauInventory) {
				Inventory inv = (Inventory)obj;
				
	            if (listener != null) {
	                listener.changeProgress(new ProgressEvent(this, obj.toString(), 0));
	            }
	            
	            // DELETE removes the given inventory; any other kind deletes the stored inventory
	            // with the same key first and then imports the new one in full. Log entries are
	            // added to the list rather than sent.
	            if (kind==ImportKind.DELETE){
	            	doDelete(inv);
	                getLogList().add(log(Level.INFO, "Импорт. Удаление инвентаризации", inv, 1));
	            }else{
	                Inventory oldInv = getInventory(inv.getYear(), inv.getPeriod(), inv.getNuCode(),inv.getRegion());
	               	doDelete(oldInv);
	            	importInventory(inv);
	                getLogList().add(log(Level.INFO, "Импорт. Загрузка инвентаризации", inv, 6));
	            }
	            
			} else if (obj instanceof Flambeau7Payment) {
				// Payments are handled entirely by the payment DAO.
				getPaymentDAO().importObject(kind, obj, listener);
			}else {
	            throw new UnknowObjectException("Unknow object " + (obj!=null?obj.getClass().getName():"null"));
			}
		}catch (DaoException e) {
            throw new ImportException(e);
		}
	}
    
	/**
	 * Загрузка инвентаризации полностью
	 */
    public void importInventory(Inventory p)throws DaoException {
		// Order matters: the header row is inserted, the object gets new ids, checkWorkshop runs,
		// then doUpdate writes its sources and parameter rows.
		try {
			insert(p);
			p.generatedNewId();
			checkWorkshop(p);
			doUpdate(p);
		} catch (DaoException e) {
			throw e;
		} 
	}

	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
		// Only these two tags are accepted; any other tag throws UnknowObjectException.
		if (tag.equals("FlambeauInventory")) {
			return new InventoryFlambeauParser(handler, createInventory());
		} else if (tag.equals("FlambeauPayment")) {
			return new FlambeauPaymentParser(handler, new Flambeau7Payment());
		}
		throw new UnknowObjectException();
	}

	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof FlambeauInventory) {
			FlambeauInventory inv = (FlambeauInventory) data;
			// The package id is the object's hash code as a string.
			return new FlambeauInvPackage(data.hashCode()+"",inv);
		}else if (data instanceof Flambeau7Payment) {
			return getPaymentDAO().getPackage(data);
		}
		throw new UnknowObjectException();
	}

	@Override
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof FlambeauInventory) {
			FlambeauInventory inv = (FlambeauInventory)item;
			try {
				NatureUser nu = getNatureUserController().findNatureUser(inv.getNuCode());
	            if (nu==null) return null;
	            // An existing inventory counts as found only when it has at least one source;
	            // otherwise, or when the user is unknown, null is returned.
	            Inventory oldInv = getInventory(inv.getYear(), inv.getPeriod(), nu, inv.getRegion(), true);
	            if (oldInv.getSources().size()>0){
	            	return oldInv;
	            }
			} catch (DaoException e) {
				throw new ImportException(e);
			} catch (ServiceLocatorException e) {
				throw new ImportException(e);
			}
		}else if (item instanceof Flambeau7Payment){
			return getPaymentDAO().findOldObject(item);
		}else {
			throw new UnknowObjectException();
		}
		
		return null;
	}

	@Override
	public void setSingleNu(boolean val) {
				
	}

	@Override
	public BaseProcDAO getBaseDAO() {
		// Created on first call and reused afterwards.
		if (procDAO == null) {
			procDAO = new BaseProcDAO();
		}
		return procDAO;
	}

	
}
