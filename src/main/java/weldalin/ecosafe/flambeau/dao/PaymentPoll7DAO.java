/*
 * Stores and reloads the per-pollutant rows of a payment (emission fact, three sums and a row
 * number) in PAYMENT_FLAM_POLL, keyed by payment ID, pollutant CODE, NUM and SRC. The table layout
 * is handed to AbstractDao through getFieldsList, getPkFieldsList and getTableName. executeScript
 * ties ID to PAYMENT_FLAM with a cascading foreign key, so the rows follow their parent payment.
 * insert writes a list under one payment id, remove clears them, and getList rebuilds objects
 * through the lazily fetched PollutantsController. The SRC value written by insert decides which
 * type copyResultToDetails builds back, through two factory methods that subclasses override.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauPayment1381Pollutant;
import weldalin.ecosafe.flambeau.FlambeauPayment7Pollutant;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PaymentPoll7DAO extends AbstractDao {

	static final String TABLE_NAME = "PAYMENT_FLAM_POLL";
	/**
	 * Each entry is a column name and its SQL type; together these four columns identify one row.
	 */
	private final String[][] PK_FIELDS = new String[][] {
		{"ID", "NUMERIC(18)"},
		{"CODE", "SMALLINT"},
		{"NUM", "SMALLINT"},
		{"SRC", "SMALLINT"}
	};
	/**
	 * Data columns as name and type pairs; insert binds its first five parameters in this order.
	 */
	private final String[][] FIELDS = new String[][] {
			{"EMISS_FACT", "TAIR_MOG"},
			{"SUM_PDV", "NUMERIC(15,2)"},
			{"SUM_VSV", "NUMERIC(15,2)"},
			{"SUM_SLIM", "NUMERIC(15,2)"},
			{"NUMROW", "SMALLINT"}
		};


	/**
	 * Null until the first getPollutantsController call, then reused by every later row lookup.
	 */
	private PollutantsController pollutantsController;


	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}
	
    /**
     * The only script step is adding the foreign key to the parent payment table.
     */
    protected void executeScript() {
    	createForeignKey();
	}    
	
	/**
	 * Runs "alter table PAYMENT_FLAM_POLL add foreign key(ID) references PAYMENT_FLAM(ID) on
	 * update cascade on delete cascade" and commits. A SQLException or DaoException is rolled back
	 * and printed but not rethrown, so the caller carries on either way.
	 */
	protected void createForeignKey() {
		try {
			String sql = new StringBuilder("alter table ").append(getTableName())
					.append(" add foreign key(ID) references ").append("PAYMENT_FLAM")
					.append("(ID) on update cascade on delete cascade").toString();
			Statement st = getConnection().createStatement();
			try {
				st.execute(sql);
				commit();
			} finally {
				st.close();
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
	 * Deletes every row of the payment whatever its CODE, NUM or SRC; an id with no rows deletes
	 * nothing.
	 */
	public void remove(long id) throws DaoException {
		try {
			PreparedStatement st = prepareStatement(
					new StringBuilder("delete from ").append(getTableName())
					.append(" where ID=?").toString());
			try {
				st.setLong(1, id);
				executeUpdate(st);
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * A null list returns before any statement is prepared; an empty one prepares and closes a
	 * statement without writing.
	 */
	public void insert(List<? extends PaymentPollutant> ppl, long paymentId) throws DaoException {
		if (ppl == null) {
            return;
        }
		try {
            // One prepared statement is rebound and executed once per pollutant, so each row is a
            // separate executeUpdate.
            PreparedStatement st = prepareStatement(getInsSql());
            try {
            	for (PaymentPollutant pp: ppl) {
	            	// Positions 1–5 follow the order of FIELDS, and 6–9 follow the order of
	            	// PK_FIELDS.
	            	st.setDouble(1, pp.getEmissionFact());
	            	st.setDouble(2, pp.getSumPdv());
	            	st.setDouble(3, pp.getSumVsv());
	            	st.setDouble(4, pp.getSumOverLim());
	            	st.setInt(5, pp.getRowNumber());
	            	st.setLong(6, paymentId);
                    st.setInt(7, pp.getCode());
	            	st.setInt(8, pp.getNumber());
	            	// SRC = -1 — вещество без источника декларации; строка платы по 1381 хранит свой факел
	            	if (pp instanceof FlambeauDeclPaymentPollutant) 
	            		st.setInt(9, ((FlambeauDeclPaymentPollutant)pp).getSource());
	            	else if (pp instanceof FlambeauPayment1381Pollutant)
	            		st.setInt(9, ((FlambeauPayment1381Pollutant)pp).getSource());
	            	else 
	            		st.setInt(9, -1);
	        		// Runs inside the loop; a SQLException here stops the loop, and rows already
	        		// executed are not undone in this method.
	        		executeUpdate(st);
            	}
            } finally {
            	st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Selects all columns of the payment's rows and converts each one with copyResultToDetails; an
	 * unknown pollutant CODE adds a null entry to the list.
	 */
	public List<PaymentPollutant> getList(long paymentId) throws DaoException {
		List<PaymentPollutant> res = new ArrayList<PaymentPollutant>();
		try {
			// The WHERE clause is appended to the base select from AbstractDao, so only ID filters
			// the rows.
			PreparedStatement st = prepareStatement(
					new StringBuilder(String.valueOf(getSelectAllSql())).append(" where ID=?").toString());
			try {
				st.setLong(1, paymentId);
				ResultSet rs = executeQuery(st);
				while (rs.next()) 
					res.add(copyResultToDetails(rs)); 
			} finally {
				st.close();
			}
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return res;
	}
	
	/**
	 * Returns null when the controller has no pollutant for CODE; otherwise it builds the type
	 * chosen by SRC and then fills in the shared numeric columns.
	 */
	protected PaymentPollutant copyResultToDetails(ResultSet rs) throws WeldalinException, ServiceLocatorException, SQLException {
		// The pollutant's code and name come from the controller, not from the table; only CODE is
		// read here to find them.
		Pollutant p = getPollutantsController().getPollutant(rs.getInt("CODE"));
		if (p != null) {
			PaymentPollutantDetails pp;
	    	// Source -1 is written by insert for pollutants without a source, so it picks the plain
	    	// type; any other value is the flare of a 1381 row (declarations keep their own table).
	    	if (rs.getInt("SRC") == -1) 
				pp = createPaymentPoll(rs, p);
	    	else
	    		pp = createDeclPaymentPoll(rs, p);
			// The factories receive only source, code, name and NUM, so the sums and row number
			// are set after construction.
			pp.setEmissionFact(rs.getDouble("EMISS_FACT"));
			pp.setSumPdv(rs.getDouble("SUM_PDV"));
			pp.setSumVsv(rs.getDouble("SUM_VSV"));
			pp.setSumOverLim(rs.getDouble("SUM_SLIM"));
			pp.setRowNumber(rs.getInt("NUMROW")); 
			return pp;
		} else
			return null;
	}

	/**
	 * Keeps the stored SRC as the flare source of a FlambeauPayment1381Pollutant.
	 */
	protected PaymentPollutantDetails createDeclPaymentPoll(ResultSet rs, Pollutant p) throws SQLException {
		return new FlambeauPayment1381Pollutant(rs.getInt("SRC"), p.getCode(), p.getName(), rs.getInt("NUM"), null);
	}

	/**
	 * Rows stored with SRC -1 become FlambeauPayment7Pollutant; subclasses replace this type.
	 */
	protected PaymentPollutantDetails createPaymentPoll(ResultSet rs, Pollutant p) throws SQLException {
		return new FlambeauPayment7Pollutant(p.getCode(), p.getName(), rs.getInt("NUM"), null);
	}

	/**
	 * The first call fetches the controller from the service locator by its class name, and later
	 * calls return the cached one.
	 */
	protected PollutantsController getPollutantsController() throws ServiceLocatorException {
		if (pollutantsController == null) 
			pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		return pollutantsController; 
	}

	
	
}
