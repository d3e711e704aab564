/*
 * getSelectController builds the selection tree for a code and region and gathers the NUCODE
 * values returned by the inherited selectSelSql query. It passes them to updateData, which
 * attaches each selected code's Inventory, marks it selected and records for every code whether
 * data exists. getCheckDataSQL and setStatement supply an inventory existence query and its four
 * parameters. The single-object updateData saves a dirty Inventory through the
 * InventoryController.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NuInvListDAO  extends NuDataListDAO  {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(NuInvListDAO.class);

	public NuInvListDAO(InventoryController invController) {

		this.invController = invController;
	}

	public NuInvListDAO(InventoryController invController, int useTable,
			int storeSelectMode) {
		super(useTable, storeSelectMode);
		this.invController = invController;
	}

	protected InventoryController invController;

	public InventoryController getInventoryController() {

		return invController;
	}

	/**
	 * Parameters are the year, a region prefix for STARTING and the same period twice. A row
	 * passes when gnv(PROJLENGTH) is 0, or when the period lies between gnv(STARTYEAR) and
	 * gnv(STARTYEAR+PROJLENGTH).
	 */
	protected String getCheckDataSQL() {

		return "select NUCODE from INVENTORY "
			+	"where YEAR_=? and REGION Starting ? and(gnv(PROJLENGTH)=0 or (gnv(STARTYEAR)<=? and gnv(STARTYEAR+PROJLENGTH)>=?))";
	}

	protected void setStatement(TaskParams params, PreparedStatement statement)
			throws SQLException {

		statement.setInt(1, params.getYear());
		statement.setString(2, params.getRegionCode());

		// The period is used only when the year is 0: year 0 with period 7 binds 0, region, 7, 7,
		// and any other year binds 0 for both range values.
		int period = 0;
		if(params.getYear() == 0)
			period = params.getPeriod();

		statement.setInt(3, period);
		statement.setInt(4, period);
	}

	public SelectController getSelectController(String nuCode, String region,
			int year, int period) {

		SelectController selectController = super.getSelectController(nuCode,
				region);

		selectController.setSelectNodeMode(SelectController.LEAF_NODE_CHECK);

		String parentCode = selectController.getParentCode();

		List<String> selNu = new ArrayList<String>();

		try {

			PreparedStatement statement = prepareStatement(selectSelSql);

			try {

				setStatement(parentCode, region, year, statement);

				ResultSet rs = executeQuery(statement);

				try {

					while (rs.next()) {

						selNu.add(rs.getString("NUCODE"));
					}

				} finally {

					rs.close();
				}

			} finally {

				statement.close();
			}

		} catch (SQLException | DaoException e) {
			// The failure is printed and swallowed, so updateData still runs with whatever codes
			// were read, possibly none.
			e.printStackTrace();
		}

		updateData(selectController, year, period, region, selNu);

		return selectController;
	}

	public void updateData(SelectController selectController, int year,
			int period, String region, List<String> selNu) {

		for (String item : selectController.getAllCodeList()) {

			try {

				// A selected code is marked selected even when getInventory returns null;
				// unselected codes are left as they are.
				if (selNu.contains(item)) {

					Inventory data = getInventoryController().getInventory(
							year, period, item, region);

					if (data != null) {

						selectController.setData(item, data);
					}

					selectController.setSelected(item, true);
				}

				// Runs for every code, selected or not. A DaoException for one code is printed and
				// the loop moves on.
				selectController.setDataExists(item,
						checkDataExists(year, period, item, region));

			} catch (DaoException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves a dirty Inventory; it returns false after a save, and a failed save throws.
	 */
	public boolean updateData(Object object) throws DaoException {

		Inventory inv = null;

		if (object instanceof Inventory)
			inv = (Inventory) object;

		// Anything that is not an Inventory, including null, is ignored.
		if (inv == null)
			return false;

		if (inv.isDirty()) {

			getInventoryController().update(inv, 1);
		}

		return false;
	}
}
