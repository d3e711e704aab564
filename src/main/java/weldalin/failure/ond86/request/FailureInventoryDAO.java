/*
 * Loads and saves failure inventories: one OND86_INV row per inventory ID holding SZZ and the
 * coordinate offsets and angle, plus the emission sources handled by EmissionSourcesDAO.
 * getInventory reads that row, or marks the inventory new when the row is missing, then seeds the
 * highest source number and loads the sources. update writes the row and then applies each
 * modified source according to its deleted, new or dirty flag before clearing the flags. Inventory
 * arguments are cast to InventoryOnd86 to obtain the ID. Other services are looked up once through
 * the service locator and cached.
 */
package weldalin.failure.ond86.request;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.failure.ond86.FailureInventoryController;
import weldalin.failure.ond86.InventoryOnd86;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

public class FailureInventoryDAO extends AbstractDao implements FailureInventoryController {

	static final String TABLE_NAME = "OND86_INV";

	private final String PK_FIELDS[][] = new String[][] { { "ID", "integer" } };

	/**
	 * Insert and update bind these four columns in this order, followed by ID.
	 */
	private final String FIELDS[][] = new String[][] { { "SZZ", "integer" },
			{ "COORD_OX", "INTEGER" }, { "COORD_OY", "INTEGER" },
			{ "COORD_ANGLE", "SMALLINT" } };

	private PollutantsController pollutantsController;

	private EmissionSourcesDAO emissionSourcesDAO;

	private NatureUserController natureUserController;

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Each OND86_INV row hangs off MAPPROP by ID with cascading update and delete; failures are
	 * rolled back and printed only.
	 */
	protected void createForeignKey() {
		try {
			String sql;
			sql = "alter table " + getTableName() + " add foreign key(ID)"
					+ " references " + "MAPPROP" + "(ID)"
					+ " on update cascade on delete cascade";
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
	 * Only InventoryOnd86 instances are accepted; any other Inventory type fails the cast.
	 */
	public void delete(Inventory inventory) throws DaoException {
		delete(((InventoryOnd86) inventory).getId());
	}

	@Override
	public void delete(int id) throws DaoException {
		try {
			PreparedStatement s = prepareStatement(getDeleteSql());
			try {
				s.setInt(1, id);
				executeUpdate(s);
			} finally {
				s.close();
			}
			// Sources and their pollutants are removed after the inventory row, through
			// EmissionSourcesDAO, which deletes pollutants per source first.
			getEmissionSourcesDAO().delete(id);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private EmissionSourcesDAO getEmissionSourcesDAO() {
		if (emissionSourcesDAO == null) {
			createIfNotExists(); // OND86_INV first: the sources' table refers to it
			emissionSourcesDAO = new EmissionSourcesDAO();
		}
		return emissionSourcesDAO;
	}

	public PollutantsController getPollutantsController()
			throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	public List<String> getSourceNames() {
		return getEmissionSourcesDAO().getSourceNames();
	}

	/**
	 * Values are bound in FIELDS order and then the key, as in the update branch.
	 */
	private void insert(Inventory inventory) throws DaoException {
		try {
			PreparedStatement s;
			s = prepareStatement(getInsSql());
			try {
				s.setInt(1, inventory.getSzz());
				s.setInt(2, inventory.getCoordOffsetX());
				s.setInt(3, inventory.getCoordOffsetY());
				s.setInt(4, inventory.getCoordAngle());
				s.setInt(5, ((InventoryOnd86) inventory).getId());
				execute(s);
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * kindConcurrent is not used; the call goes straight to the plain update.
	 */
	public void update(Inventory inventory, int kindConcurrent)
			throws DaoException {
		update(inventory);
	}

	public void update(Inventory inventory) throws DaoException {
		try {
			int id = ((InventoryOnd86) inventory).getId();
			// A new inventory has its row inserted; otherwise the existing row is updated by ID.
			if (inventory.isNew()) {
				insert(inventory);
			} else {
				PreparedStatement s = prepareStatement(getUpdateSql());
				try {
					s.setInt(1, inventory.getSzz());
					s.setInt(2, inventory.getCoordOffsetX());
					s.setInt(3, inventory.getCoordOffsetY());
					s.setInt(4, inventory.getCoordAngle());
					s.setInt(5, id);
					executeUpdate(s);
				} finally {
					s.close();
				}
			}
			// Only changed sources are visited. Deleted is checked before new, so a source added
			// and removed before saving is just deleted by key, which matches no row if it was
			// never stored; a source that is neither new nor dirty is skipped.
			Iterator<EmissionSource> it = inventory.modifiedSources();
			while (it.hasNext()) {
				EmissionSource ss = it.next();
				if (ss.isDeleted()) {
					getEmissionSourcesDAO().delete(id, ss.getNumber());
				} else {
					if (ss.isNew()) {
						getEmissionSourcesDAO().insert(id, ss);
					} else if (ss.isDirty()) {
						getEmissionSourcesDAO().update(id, ss);
					}
				}
			}
			// Flags are cleared only after every write succeeded; on an exception they stay set,
			// so the changes remain pending.
			inventory.resetNew();
			inventory.resetDirty();
			inventory.resetDeleted();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public Inventory getInventory(int mapProperty, int year, int period,
			NatureUser nu, String region) throws DaoException {
		// mapProperty doubles as the inventory ID for both the OND86_INV row and its sources.
		InventoryOnd86 inv = loadInventory(year, period, nu, region, mapProperty);
		try {
			// Seeds source numbering from the highest stored NIZ, or from 0 when the inventory has
			// no sources.
			inv.setMaxNumber(getEmissionSourcesDAO().getMaxNumber(mapProperty));
			loadEmissionSources(inv);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		inv.resetDirty(); // isDirty+all subitems
		return inv;
	}

	private InventoryOnd86 loadInventory(int year, int period, NatureUser nu, String region, int id)
			throws DaoException {
		InventoryOnd86 inv = new InventoryOnd86(year, period, nu, region, id);
		try {
			PreparedStatement s = prepareStatement(getSelectSql());
			try {
				s.setInt(1, id);
				ResultSet rs = executeQuery(s);
				try {
					// A missing row leaves default values and marks the inventory new, so the next
					// update inserts it instead of updating.
					if (rs.next()) {
						inv.setSzz(rs.getInt("SZZ"));
						inv.setCoordAngle(rs.getInt("COORD_ANGLE"));
						inv.setCoordOffsetX(rs.getInt("COORD_OX"));
						inv.setCoordOffsetY(rs.getInt("COORD_OY"));
					} else {
						// нет записи - новая инвентаризация
						inv.setNew();
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return inv;
	}

	private void loadEmissionSources(InventoryOnd86 inventory) throws DaoException {
		List<EmissionSource> sources = getEmissionSourcesDAO().getList(inventory.getId());
		inventory.setSources(sources);

		for (EmissionSource item : sources) {
			// Sources are read without a nature user, so the inventory's one is copied onto each.
			item.setNatureUser(inventory.getNatureUser());
		}
	}

	/**
	 * This inventory kind has no control names; callers get null rather than an empty list.
	 */
	public List<String> getControlNames() {
		return null;
	}

	public List<String> getControlNames(String nuCode) {
		return null;
	}

	@Override
	public NatureUserController getNatureUserController()
			throws ServiceLocatorException {
		// Looked up on first use and cached for the lifetime of this DAO.
		if (natureUserController == null) {
			natureUserController = (NatureUserController) ServiceLocatorFactory
					.getLocator().getService(NatureUserController.class.getName());
		}
		return natureUserController;
	}

}
