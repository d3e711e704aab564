/*
 * Persists the individual burst entries of a burst calculation as rows of COALM_BURST, linked to
 * the master table named by BurstsDAO. insertData flattens a Burst into statement parameters, and
 * resultSetToData rebuilds one, resolving the kind through a BurstKindDAO and the mineral and
 * pollutant through their code lookups.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.dao;

import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Minerals;
import weldalin.ecosafe.air.methodics.coalmining.burst.Burst;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKindController;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BurstDAO extends SecondTableDAO<Burst> {

	private static final String TABLE_NAME = "COALM_BURST";
	/**
	 * Columns are listed in the same order as the parameters 3 to 11 that insertData sets.
	 */
	private static final String[][] FIELDS = {
	{ "BURSTKIND", "integer" }, { "QUANTITY", "double precision" },
			{ "QUANTITYY", "double precision" }, { "AMOUNT", "double precision" }, { "AMOUNTY", "double precision" },
			{ "DUSTSUPR", "double precision" }, { "DEPTH", "smallint" }, { "MINERAL", "smallint" },
			{ "POLLCODE", "smallint" } };

	private BurstKindController burstKindController;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * Created on first use. This is a separate BurstKindDAO instance with its own kind cache, not
	 * the one BurstsDAO holds.
	 */
	protected BurstKindController getBurstKindController() {
		if (burstKindController == null) {
			burstKindController = new BurstKindDAO();
		}
		return burstKindController;
	}

	@Override
	protected String getMasterTable() {
		return BurstsDAO.TABLE_NAME;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, Burst data) throws SQLException {
		// A missing kind, mineral or pollutant is stored as code 0. Parameters 1 and 2 are not set
		// here.
		int burstkind = data.getBurstKind() == null ? 0 : data.getBurstKind().getCode();

		insertStatement.setInt(3, burstkind);
		insertStatement.setDouble(4, data.getQuantity());
		insertStatement.setDouble(5, data.getQuantityY());
		insertStatement.setDouble(6, data.getAmount());
		insertStatement.setDouble(7, data.getAmountY());
		insertStatement.setDouble(8, data.getDustSuppress());
		insertStatement.setBoolean(9, data.isDepth15());
		insertStatement.setInt(10, data.getMinerals() == null ? 0 : data.getMinerals().getCode());
		insertStatement.setInt(11, data.getPollutant() == null ? 0 : data.getPollutant().getCode());
	}

	@Override
	protected Burst resultSetToData(ResultSet rs) throws SQLException, DaoException {
		Burst result = new Burst();

		// find answers from the kind cache when it can. A code with no matching kind row, such as
		// a stored 0 with no kind 0, yields a null kind.
		result.setBurstKind(getBurstKindController().find(rs.getInt("BURSTKIND")));
		result.setQuantity(rs.getDouble("QUANTITY"));
		result.setQuantityY(rs.getDouble("QUANTITYY"));
		result.setAmount(rs.getDouble("AMOUNT"));
		result.setAmountY(rs.getDouble("AMOUNTY"));
		result.setDustSuppress(rs.getDouble("DUSTSUPR"));
		result.setDepth15(rs.getBoolean("DEPTH"));
		result.setMinerals(Minerals.getMineral(rs.getInt("MINERAL")));
		result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));

		return result;
	}

}
