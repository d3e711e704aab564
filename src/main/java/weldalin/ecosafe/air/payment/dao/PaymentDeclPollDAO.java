/*
 * Stores the per-pollutant lines of a declaration in PAYMENT_AIR_DECLPOLL, keyed by declaration
 * ID, source number, pollutant code, number and enterprise code. insert writes one row per
 * pollutant, binding the value columns first and the key columns after them, and
 * copyResultToDetails rebuilds a PaymentNuSrcPollutantDetails from a row. createForeignKey ties
 * each row's ID to a PAYMENT_AIR_DECL row with cascading update and delete, so the pollutant rows
 * follow their declaration.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

public class PaymentDeclPollDAO extends PaymentSrcPollDAO {

	private static final String TABLE_NAME = "PAYMENT_AIR_DECLPOLL";
	
	/**
	 * insert binds the key at parameters 17 to 21 in this order, after the 16 value columns, which
	 * are bound in FIELDS order.
	 */
	private static final String[][] PK_FIELDS = {
			{"ID", "NUMERIC(18)"},
			{"SRCNUM", "SMALLINT"},
			{"CODE", "SMALLINT"},			
			{"NUM", "SMALLINT"},
			{"KODP", "TPREDPR"}			
	};
	
	private static final String[][] FIELDS = {
			{"EMISS_FACT", "TAIR_MOG"},
			{"EMISS_PDV", "TAIR_MOG"},
			{"EMISS_VSV", "TAIR_MOG"},
			{"EMISS_SLIM", "TAIR_MOG"},
			{"SUM_PDV", "NUMERIC(15,2)"},
			{"SUM_VSV", "NUMERIC(15,2)"},
			{"SUM_SLIM", "NUMERIC(15,2)"},
			{"PDV", "TAIR_MOG"},
			{"VSV", "TAIR_MOG"},
			{"EMISS_PRIV", "TAIR_MOG"},
			{"SUM_PRIV", "NUMERIC(15,2)"},
			{"NUMROW", "SMALLINT"},
			{"ALLVSV", "TAIR_MOG"},
			{"KEC", "TN52"},
			{"KVR", "TSMALL"},
			{"KPR", "TSMALL"}
	};
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected void createForeignKey() {
		try {
			String foreignKey = "alter table " + getTableName() + " add foreign key(ID) references " + PaymentDeclDAO.TABLE_NAME + "(ID) on update cascade on delete cascade";
			Statement statement = getConnection().createStatement();
			try {
				statement.execute(foreignKey);
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			// Failures are rolled back and printed, not thrown, so a missing key does not stop the
			// caller.
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}


	@Override
	public void insert(List<? extends PaymentPollutant> pollutants, long id) throws DaoException {
		
		// A null list does nothing; an empty list prepares the statement but runs no row.
		if (pollutants == null) return;
		
		try {
			PreparedStatement statement = prepareStatement(getInsSql());
			try {
			    for (PaymentPollutant poll : pollutants) {
                    statement.setDouble(1, poll.getEmissionFact());
                    statement.setDouble(2, poll.getEmissionPdv());
                    statement.setDouble(3, poll.getEmissionVsv());
                    statement.setDouble(4, poll.getEmissionOverLim());
                    statement.setDouble(5, poll.getSumPdv());
                    statement.setDouble(6, poll.getSumVsv());
                    statement.setDouble(7, poll.getSumOverLim());
                    statement.setDouble(8, poll.getPdv());
                    statement.setDouble(9, poll.getVsv());
                    statement.setDouble(10, poll.getEmissionPriv());
                    statement.setDouble(11, poll.getSumPriv());
                    statement.setInt(12, poll.getRowNumber());
                    statement.setDouble(13, poll.getAllVsv());

                    // KEC is stored only when it is fixed, otherwise as NULL; on reading, a
                    // non-NULL KEC sets the fixed flag again, so the setting survives a save and
                    // reload. The cast requires PaymentPollutantDetails.
                    if (((PaymentPollutantDetails)poll).isFixKec())
                        statement.setDouble(14, ((PaymentPollutantDetails)poll).getKec());
                    else
                        statement.setString(14, null);

                    // KVR and KPR are written only for nature-user source lines whose boxed values
                    // are set; every other case stores NULL.
                    if (poll instanceof PaymentNuSrcPollutantDetails) {
                        if (((PaymentNuSrcPollutantDetails)poll).getKvrV() != null)
                            statement.setInt(15, ((PaymentNuSrcPollutantDetails)poll).getKvr());
                        else
                            statement.setNull(15, Types.DECIMAL);

                        if (((PaymentNuSrcPollutantDetails)poll).getKprV() != null)
                            statement.setInt(16, ((PaymentNuSrcPollutantDetails)poll).getKpr());
                        else
                            statement.setNull(16, Types.DECIMAL);
                    } else {
                        statement.setNull(15, Types.DECIMAL);
                        statement.setNull(16, Types.DECIMAL);
                    }

                    statement.setLong(17, id);
                    // The cast requires every pollutant to be a PaymentSrcPollutant.
                    statement.setInt(18, ((PaymentSrcPollutant)poll).getSourceNumber());
                    statement.setInt(19, poll.getCode());
                    statement.setInt(20, poll.getNumber());

                    // KODP is part of the key, so lines without an enterprise code store an empty
                    // string instead of NULL.
                    if (poll instanceof PaymentNuSrcPollutant) {
                        statement.setString(21, ((PaymentNuSrcPollutant)poll).getNuCode());
                    } else
                        statement.setString(21, "");

                    execute(statement);
                }
			} finally {
				statement.close();
			}
			
		} catch (SQLException e) {
			
			throw new DaoException(e);
		}		
	}

	@Override
    protected PaymentSrcPollutant copyResultToDetails(ResultSet rs)
            throws WeldalinException, ServiceLocatorException, SQLException {
        // The pollutant name and danger class come from the pollutant controller, not from this
        // table; an unknown code yields null.
        Pollutant p = getPollutantsController().getPollutant(rs.getInt("CODE"));
        if (p == null) return null;
        PaymentNuSrcPollutantDetails poll = new PaymentNuSrcPollutantDetails(p.getCode(), rs.getString("KODP"), rs.getInt("SRCNUM"), p.getName(), rs.getInt("NUM"), null);

        poll.setEmissionFact(rs.getDouble("EMISS_FACT"));

        poll.setEmissionPdv(rs.getDouble("EMISS_PDV"));
        poll.setEmissionVsv(rs.getDouble("EMISS_VSV"));
        poll.setEmissionOverLim(rs.getDouble("EMISS_SLIM"));

        poll.setSumPdv(rs.getDouble("SUM_PDV"));
        poll.setSumVsv(rs.getDouble("SUM_VSV"));
        poll.setSumOverLim(rs.getDouble("SUM_SLIM"));

        poll.setPdv(rs.getDouble("PDV"));
        poll.setVsv(rs.getDouble("VSV"));
        poll.setAllVsv(rs.getDouble("ALLVSV"));
        poll.setDangerClass(p.getDangerClass());

        // Testing getString for null first tells a stored NULL apart from 0, since getDouble and
        // getInt return 0 for NULL; the same check guards KVR and KPR below.
        if (rs.getString("KEC") != null) {
            poll.setKec(rs.getDouble("KEC"));
            poll.setFixKec();
        }

        poll.setEmissionPriv(rs.getDouble("EMISS_PRIV"));
        poll.setSumPriv(rs.getDouble("SUM_PRIV"));
        poll.setRowNumber(rs.getInt("NUMROW"));

        if (rs.getString("KVR") != null) {
            poll.setKvr(rs.getInt("KVR"));
        }

        if (rs.getString("KPR") != null) {
            poll.setKpr(rs.getInt("KPR"));
        }

        return poll;
    }
}
