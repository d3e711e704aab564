/*
 * Stores air-pollution payment declarations in the PAYMENT_AIR_DECL table on top of the shared
 * Payment173DAO machinery, which this class supplies with its table name, column list and a
 * PaymentDeclPollDAO for the per-pollutant rows. Inserting or updating writes the declaration row
 * first, then its pollutant rows through the poll DAO, then the factor through FactorDAO; reading
 * a row rebuilds the payment and attaches its factor. Helper DAOs and controllers are created on
 * first use and cached in fields. The permission controller handed out depends on the version
 * stored by setPermissionVersion, so that setter must run first for version 3 behaviour. The class
 * also sums PDV and VSV across quarters and derives a pair of payment coefficients.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.ConstDAO;
import weldalin.ecosafe.air.inventory.dao.NuInvListDAO;
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.dao.PermissionDAO;
import weldalin.ecosafe.air.permission.dao.PermissionUnionDAO;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;
import and.util.Debug;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PaymentDeclDAO extends Payment173DAO implements PaymentDeclController {

	
	static final String TABLE_NAME = "PAYMENT_AIR_DECL";
	
	/**
	 * doInsert binds these columns in this exact order at parameters 2 to 18, after the ID at 1,
	 * and doUpdate binds them at 1 to 17 before the ID, so adding or reordering a column means
	 * changing both methods.
	 */
	private static final String[][] FIELDS = {
			{"KODP", "VARCHAR(20) NOT NULL"},
			{"REG", "VARCHAR(18)  NOT NULL"},
			{"YEAR_", "SMALLINT  NOT NULL"},
			{"KV", "SMALLINT NOT NULL"},
			{"PERM_ID", "NUMERIC(15)"},
			{"DATEB", "DATE"},
			{"DATEE", "DATE"},
			{"PERM_NUM", "VARCHAR(10)"},
			{"PERM_DATE", "DATE"},
			{"FORM_DATE", "TIMESTAMP"},
			{"FORM_USER", "VARCHAR(50)"},
			{"FORM_KIND", "INTEGER"},
			{"CREATOR", "VARCHAR(255)"},
			{"TIMECREATION", "NUMERIC(15)"},
			{"PERC", "TN52"},
			{"USEZERO", "TN10"},
			{"KINDUSE", "TN10"}
					};

	
	private FactorDAO factorDao;
	private NuInvListDAO nuInvListDAO;
	private PaymentAirNuListDAO paymentAirNuListDAO;

	private PermissionController permDeclController;
	
	/**
	 * Starts at 0; only the value 3 makes getPermissionController use the union permission
	 * service.
	 */
	private int version;
	
	private PermissionController permController;

	private Debug debug;
	
	private ConstDAO constDao;
	
	private SelectController selectController;

	@Override
	protected String getTableName() {		
		return TABLE_NAME;
	}
	
	
	@Override
	protected PaymentPollDAO createPollDao() {				
		return new PaymentDeclPollDAO();
	}
	
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	
	
	private FactorDAO getFactorDAO() {
		if (factorDao == null) {
			factorDao = new FactorDAO();
		}
		return factorDao;
	}
	
	/**
	 * If the service lookup fails, the exception is printed and null is returned, and the next
	 * call tries the lookup again.
	 */
	private NuInvListDAO getNuInvListDAO() {
		if (nuInvListDAO == null)
			try {
				nuInvListDAO = new NuInvListDAO(getInventoryController());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		return nuInvListDAO;
	}
	
	
	public NuDataListDAO getNuListController(){
		return getNuInvListDAO();
	}
	
	private PaymentAirNuListDAO getPaymentAirNuListDAO(){
		if (paymentAirNuListDAO == null) {
			paymentAirNuListDAO = new PaymentAirNuListDAO(this);
		}
		return paymentAirNuListDAO;
	}
	
	@Override
	public void setPermissionVersion(int version) {
		if (this.version != version) {
			this.version = version;
		}
	}
	
	@Override
	public PermissionController getPermissionController() throws ServiceLocatorException{
		// Each service is cached in its own field, so switching the version back and forth reuses
		// both instead of looking them up again.
		if (version == 3) {
			if (permDeclController == null)
				permDeclController = (PermissionController) ServiceLocatorFactory.getLocator().getService(PermissionUnionDAO.class.getName());

			return permDeclController;
		} else {
			if (permController == null) {
				permController = (PermissionController) ServiceLocatorFactory.getLocator().getService(PermissionDAO.class.getName());
			}
			return permController;
		}
		
	}

	@Override
	public Factor getFactor(String nuCode, int year, String region) throws DaoException {

		return getFactorDAO().getFactor(nuCode, year, region);
	}

	@Override
	public List<Payment> getPaymentList(TaskParams params, int kind) throws DaoException {
		List<Payment> list = new ArrayList<>();
		for (Payment pay : super.getPaymentList(params)) {
			// Masking with 0x8 leaves only 0 or 8, so only kind 0 or 8 can match; for example
			// formKind 9 (binary 1001) gives 8 and is kept for kind 8, while any other kind yields
			// an empty list.
			if ((pay.getFormKind() & 0x8) == kind) {
				list.add(pay);
			}
		}
		return list;
	}
	
	@Override
	public void update(Payment p) throws DaoException {
		super.update(p);
	}
	
	@Override
	protected void doInsert(Payment p) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {

				// An ID is generated only for a new payment whose ID is still 0; the cast requires
				// the payment to be a PaymentDetails.
				if (p.getId() == 0) ((PaymentDetails) p).setId(genId());

				// Creator and creation time are overwritten on every insert before binding, so
				// parameters 14 and 15 store these new values.
				p.setCreator(getPrincipalName());
				p.setTimeCreation(System.currentTimeMillis());

				statement.setLong(1, p.getId());
				statement.setString(2, p.getNuCode());
				statement.setString(3, p.getRegion());
				statement.setInt(4, p.getYear());
				statement.setInt(5, p.getPeriod());
				statement.setLong(6, p.getPermId());
				statement.setDate(7, p.getStartDate() != null ? new Date(p.getStartDate().getTime()) : null);
				statement.setDate(8, p.getEndDate() != null ? new Date(p.getEndDate().getTime()) : null);
				// The truncation widths match the column sizes: PERM_NUM 10, FORM_USER 50, CREATOR
				// 255.
				statement.setString(9, truncate(p.getPermNumber(), 10));
				statement.setDate(10, p.getPermDate() != null ? new Date(p.getPermDate().getTime()) : null);
				statement.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
				statement.setString(12, truncate(getPrincipalName(), 50));
				statement.setInt(13, p.getFormKind());
				statement.setString(14, truncate(p.getCreator(), 255));
				statement.setLong(15, p.getTimeCreation());
				statement.setDouble(16, p.getProc());
				statement.setInt(17, p.isUseZeroEmission() ? 1 : 0);
				statement.setInt(18, p.isKIndUse() ? 1 : 0);
				executeUpdate(statement);
				// Pollutant rows are written after the declaration row because their table has a
				// foreign key on this table's ID.
				getPollDao().insert(p.getPollutants(), p.getId());
				getFactorDAO().update(p.getNuCode(), p.getYear(), p.getRegion(), p.getFactor());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		
	}

	
	@Override
	protected Payment resultSetToDetails(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException {
		// If FORM_DATE is NULL the change time is left unset; a NULL PERM_ID is read by getLong as
		// 0.
		PaymentDetails payment = createPayment(rs.getLong("ID"));
		payment.setNuCode(rs.getString("KODP"));
		payment.setRegion(rs.getString("REG"));
		payment.setYear(rs.getInt("YEAR_"));
		payment.setPeriod(rs.getInt("KV"));
		payment.setStartDate(rs.getDate("DATEB"));
		payment.setEndDate(rs.getDate("DATEE"));
		payment.setLastModidier(rs.getString("FORM_USER"));
		Timestamp d = rs.getTimestamp("FORM_DATE");
		if (d != null) payment.setTimeChange(d.getTime());
		payment.setFormKind(rs.getInt("FORM_KIND"));
		payment.setCreator(rs.getString("CREATOR"));
		payment.setTimeCreation(rs.getLong("TIMECREATION"));

		long permId = rs.getLong("PERM_ID");
		
		payment.setPermId(permId);
		
		payment.setPermDate(rs.getDate("PERM_DATE"));
		payment.setPermNumber(rs.getString("PERM_NUM"));

		payment.setProc(rs.getDouble("PERC"));
		payment.setUseZeroEmission(rs.getInt("USEZERO") == 1);
		payment.setKIndUse(rs.getInt("KINDUSE") == 1);
		
		// Each row read costs one extra FactorDAO lookup for its enterprise, year and region.
		payment.setFactor(getFactorDAO().getFactor(payment.getNuCode(), payment.getYear(), payment.getRegion()));
		
		return payment;
	}	
	
	@Override
	protected void doUpdate(Payment p) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				
				setFieldFormData(statement, p);
				
				
				// Column values fill parameters 1 to 17; the ID goes last at 18 for the WHERE
				// clause.
				statement.setString(1, p.getNuCode());
				statement.setString(2, p.getRegion());
				statement.setInt(3, p.getYear());
				statement.setInt(4, p.getPeriod());
				statement.setLong(5, p.getPermId());
				statement.setDate(6, p.getStartDate() != null ? new Date(p.getStartDate().getTime()) : null);
				statement.setDate(7, p.getEndDate() != null ? new Date(p.getEndDate().getTime()) : null);
				statement.setString(8, truncate(p.getPermNumber(), 10));
				statement.setDate(9, p.getPermDate() != null ? new Date(p.getPermDate().getTime()) : null);
				statement.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
				statement.setString(11, truncate(getPrincipalName(), 50));
				statement.setInt(12, p.getFormKind());
				statement.setString(13, truncate(p.getCreator(), 255));
				// Older rows without a creation time receive the current time here, so the long
				// parameter below is never null.
				if (p.getTimeCreation() == null) p.setTimeCreation(System.currentTimeMillis());
				statement.setLong(14, p.getTimeCreation());
				statement.setDouble(15, p.getProc());
				statement.setInt(16, p.isUseZeroEmission() ? 1 : 0);
				statement.setInt(17, p.isKIndUse() ? 1 : 0);
				statement.setLong(18, p.getId());				
				executeUpdate(statement);
				// Pollutant rows are replaced as a whole, by deleting and then inserting, only
				// when a list is present; a null list keeps the stored rows.
				if (p.getPollutants() != null) {						
					getPollDao().remove(p.getId());
					getPollDao().insert(p.getPollutants(), p.getId());
				}			
				getFactorDAO().update(p.getNuCode(), p.getYear(), p.getRegion(), p.getFactor());

			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private Debug getDebug() {
		if (debug == null) {
			debug = new Debug();
		}
		return debug;
	}


	public void reloadNuList(Payment payment) {
		
	}


	public void saveNuList(Payment payment) {
		
	}


	@Override
	public double getSumPdv(String nuCode, int srcNumber, int pollCode, long permId, TaskParams params) throws DaoException {

		try {
			// Sums PDV over pollutant rows whose declaration matches the enterprise, region, year
			// and permission, with quarters 1 through the requested period (period 3 covers
			// quarters 1, 2 and 3), for one source and pollutant code. KODP is compared both to
			// params.getNuCode() and to nuCode, so rows can match only when the two codes are
			// equal.
			PreparedStatement statement = prepareStatement("select sum(a.PDV) from " + getPollDao().getTableName() + " a left join " + getTableName() + " b on a.ID=b.ID where " +
                    "b.KODP=? and b.REG=? and b.PERM_ID=? and b.YEAR_=? and b.KV between 1 and ? and a.SRCNUM=? and a.CODE=? and b.KODP=?");

            try {
                statement.setString(1, params.getNuCode());
                statement.setString(2, params.getRegionCode());
				statement.setLong(3, permId);
                statement.setInt(4, params.getYear());
                statement.setInt(5, params.getPeriod());
                statement.setInt(6, srcNumber);
                statement.setInt(7, pollCode);
                statement.setString(8, nuCode);

                ResultSet rs = executeQuery(statement);
                
                // SUM over no matching rows gives SQL NULL, which getDouble reads as 0.
                if (!rs.next()) return 0;

                return rs.getDouble(1);
                
            } finally {
                statement.close();
            }
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public double getSumVsv(String nuCode, int srcNumber, int pollCode, long permId, TaskParams params) throws DaoException {
		
		try {
			// Same filter as getSumPdv, summing the VSV column instead.
			PreparedStatement statement = prepareStatement("select sum(a.VSV)  from " + getPollDao().getTableName() + " a left join " + getTableName() + " b on a.ID=b.ID where " +
                    "b.KODP=? and b.REG=? and b.PERM_ID=? and b.YEAR_=? and b.KV between 1 and ? and a.SRCNUM=? and a.CODE=? and b.KODP=?");

            try {
                statement.setString(1, params.getNuCode());
                statement.setString(2, params.getRegionCode());
                statement.setLong(3, permId);
                statement.setInt(4, params.getYear());
                statement.setInt(5, params.getPeriod());
                statement.setInt(6, srcNumber);
                statement.setInt(7, pollCode);
                statement.setString(8, nuCode);
                ResultSet rs = executeQuery(statement);
                
                if (!rs.next()) return 0;

                return rs.getDouble(1);
                
            } finally {
                statement.close();
            }
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	private ConstDAO getConstDAO() {
		if (constDao == null) {
			constDao = new ConstDAO();
		}
		return constDao;
	}
	
	/**
	 * Returns two coefficients that start as 25 and 100; the second drops to 25 depending on the
	 * nature user's ONV category. Category 1 needs a permission to be found; category 2 needs the
	 * permission's year to be earlier than the year held in constant 1050; category 3 always drops
	 * it; any other category keeps 100. For example, category 2 with a permission dated a year
	 * before the constant's year gives {25, 25}.
	 */
	public int[] getKPay(Payment pay) {
		int[] k = new int[2];
		k[0] = 25;
		k[1] = 100;
		PermissionShort permission = null;
		try {
			// If the lookup fails, permission stays null, so categories 1 and 2 keep the second
			// value at 100.
			permission = getPermissionController().getPermission(pay.getPermId());
		} catch (DaoException | ServiceLocatorException e1) {
			e1.printStackTrace();
		}
		try {
			switch (getNatureUserController().getONVCategory(pay.getNuCode())) {
			case 1: {
				if (permission != null) {
					k[1] = 25;							
				}
				break;
			}
			case 2: {
				if (permission != null) {
					Calendar c = Calendar.getInstance();
					// Uses the permission date, or the start date when the permission has no date.
					if (permission.getDate() != null) {
						c.setTime(permission.getDate());
					}
					else {
						c.setTime(permission.getStartDate());							
					}
					int year = c.get(Calendar.YEAR);
					// The second element of constant 1050 is parsed as a year; a non-numeric value
					// raises NumberFormatException, which is caught below and leaves the second
					// value at 100.
					String[] constVal = getConstDAO().getValue(1050);							
					int cYear =  Integer.parseInt(constVal[1]);											
					if (year < cYear) {							
						k[1] = 25;															
					}
				}
				break;
			}
			case 3: {
				k[1] = 25;			
				break;
			}
			}
		} catch (NumberFormatException | ServiceLocatorException | DaoException e) {
			e.printStackTrace();
		}
		return k;
	}


	@Override
	public SelectController getSelectController(){
		return selectController;
	}
	
	public void setSelectController(SelectController controller){
		selectController = controller;
	}


	@Override
	public SelectController loadSelectController(TaskParams taskParams, boolean setController) {
		return loadSelectController(taskParams.getYear(), taskParams.getPeriod(), taskParams.getNuCode(), taskParams.getRegionCode(), setController);
	}


	@Override
	public SelectController loadSelectController(int year, int period, String nuCode, String region, boolean setController) {
		// The controller is stored in the field only when setController is true, so
		// getSelectController returns the last one stored, not the one most recently loaded.
		SelectController selectController = getPaymentAirNuListDAO().getSelectController(nuCode, region, year, period);
		
		if (setController)
			this.selectController = selectController;
	
		return selectController;
	}

}
