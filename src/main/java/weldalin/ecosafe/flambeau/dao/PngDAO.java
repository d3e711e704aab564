package weldalin.ecosafe.flambeau.dao;

import weldalin.common.PngItem;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The gas composition of a flare row (FlambeauKvDAO/FlambeauKvDDAO): the share (AMOUNT, %) of each
 * gas (CODE) in the burnt gas, kept under the ID of the flare row.
 */
public class PngDAO extends AbstractDao {

	private static final String TABLE_NAME = "B0302F_PNG";

	/**
	 * The key (ID, CODE) allows one share per gas in a flare row; a repeated code in the list
	 * breaks the key on insert.
	 */
	private static final String[][] PK_FIELDS = { { "ID", "TID" }, { "CODE", "integer" } };

	private static final String[][] FIELDS = { { "AMOUNT", "TN106" } };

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

	/** The gases of the flare row id with their share. */
	public List<PngItem> getList(long id) throws DaoException {
		List<PngItem> list = new ArrayList<PngItem>();
		try {
			// Ordered by CODE, so the list follows the gas handbook order.
			PreparedStatement stmt = prepareStatement("select CODE, AMOUNT from " + TABLE_NAME + " where ID=? order by CODE");
			try {
				stmt.setLong(1, id);
				ResultSet rs = executeQuery(stmt);
				while (rs.next())
					list.add(new PngItem(rs.getInt("CODE"), rs.getDouble("AMOUNT")));
				rs.close();
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Stores the gases of the flare row id that have a share above zero, in place of those stored
	 * before.
	 */
	public void insert(long id, List<PngItem> list) throws DaoException {
		// Null leaves the stored gases as they are, while an empty list deletes them all.
		if (list == null)
			return;
		// Deleting first makes the stored set exactly the given one, and the inserts cannot clash
		// with old rows on the key.
		delete(id);
		try {
			PreparedStatement stmt = prepareStatement("insert into " + TABLE_NAME + " (ID, CODE, AMOUNT) values (?,?,?)");
			try {
				for (PngItem item : list) {
					// Gases with a share of zero or below are not stored, so getList does not
					// return them.
					if (item.getAmount() <= 0)
						continue;
					stmt.setLong(1, id);
					stmt.setInt(2, item.getCode());
					stmt.setDouble(3, item.getAmount());
					executeUpdate(stmt);
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/** Removes the gases of the flare row id. */
	public void delete(long id) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement("delete from " + TABLE_NAME + " where ID=?");
			try {
				stmt.setLong(1, id);
				executeUpdate(stmt);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
