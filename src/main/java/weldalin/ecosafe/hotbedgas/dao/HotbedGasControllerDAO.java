/*
 * Stores each HotbedGas record as one header row in HOTBEDGAS, keyed by nature-user code, region
 * and year, plus one HotbedGasSurge child row per source item, written through HotbedGasSurgeDAO
 * under the header's ID. Saving runs save → insert or update → saveSourceList, then commits and
 * sends a log entry. Loading runs getHg, then the child rows, then entity2Details, which uses
 * createSource to rebuild each item. Import runs importData → importObject for each record,
 * collecting log entries in logList until sendLog. Controllers are looked up once through the
 * service locator and cached in fields.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.hotbedgas.AbstractHgSource;
import weldalin.ecosafe.hotbedgas.Animal;
import weldalin.ecosafe.hotbedgas.Climate;
import weldalin.ecosafe.hotbedgas.Fuel;
import weldalin.ecosafe.hotbedgas.FuelController;
import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.HGPackage;
import weldalin.ecosafe.hotbedgas.Hg1ASource;
import weldalin.ecosafe.hotbedgas.Hg1B1Source;
import weldalin.ecosafe.hotbedgas.Hg1B2Source;
import weldalin.ecosafe.hotbedgas.Hg2ASource;
import weldalin.ecosafe.hotbedgas.Hg2CSource;
import weldalin.ecosafe.hotbedgas.Hg2ESource;
import weldalin.ecosafe.hotbedgas.Hg2FSource;
import weldalin.ecosafe.hotbedgas.Hg3Source;
import weldalin.ecosafe.hotbedgas.Hg4ASource;
import weldalin.ecosafe.hotbedgas.Hg4BSource;
import weldalin.ecosafe.hotbedgas.Hg4CSource;
import weldalin.ecosafe.hotbedgas.Hg4DSource;
import weldalin.ecosafe.hotbedgas.Hg5ASource;
import weldalin.ecosafe.hotbedgas.Hg5BSource;
import weldalin.ecosafe.hotbedgas.Hg6ASource;
import weldalin.ecosafe.hotbedgas.Hg6B1Source;
import weldalin.ecosafe.hotbedgas.Hg6B2Source;
import weldalin.ecosafe.hotbedgas.Hg8Source;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.HotbedGasControllerLocal;
import weldalin.ecosafe.hotbedgas.LoggingKind;
import weldalin.ecosafe.hotbedgas.PolygonKind;
import weldalin.ecosafe.hotbedgas.Processes;
import weldalin.ecosafe.hotbedgas.Production;
import weldalin.ecosafe.hotbedgas.Production2;
import weldalin.ecosafe.hotbedgas.Production2Controller;
import weldalin.ecosafe.hotbedgas.Production3;
import weldalin.ecosafe.hotbedgas.Production3Controller;
import weldalin.ecosafe.hotbedgas.ShortFuel;
import weldalin.ecosafe.hotbedgas.TreeKind;
import weldalin.ecosafe.hotbedgas.TreeKind5;
import weldalin.ecosafe.hotbedgas.WasteWater;
import weldalin.ecosafe.hotbedgas.WasteWaterController;
import weldalin.ecosafe.hotbedgas.entity.HotbedGasSurge;
import weldalin.ecosafe.hotbedgas.xml.HotbedGasDataParser;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Besides the cached lookups, the instance holds logList, which importObject fills and sendLog
 * empties. Log entries from one import stay here until sendLog runs on the same instance.
 */
@Stateless
@Remote(HotbedGasController.class)
@Local(HotbedGasControllerLocal.class)
public class HotbedGasControllerDAO extends AbstractDao 
				implements HotbedGasController, HotbedGasControllerLocal {

	private static final String TABLE_NAME = "HOTBEDGAS";
	
	/**
	 * insert binds ID as parameter 1 and then NUCODE, REGION, VERSION and YEAR_ as parameters 2 to
	 * 5, following this array and then FIELDS, so reordering either array shifts those positions.
	 */
	private static final String[][] PK_FIELDS = {
		{"ID", "INTEGER"}
	};
	
	// fields corresponding to table field
	private static final String[][] FIELDS = {
		{"NUCODE", "VARCHAR(20)"},
		{"REGION", "VARCHAR(18)"},
		{"VERSION", "INTEGER"},
		{"YEAR_", "SMALLINT"},
	};

	/**
	 * Each lookup getter below fills its field on first use and returns the cached reference
	 * afterwards; a failed lookup leaves the field null, so the next call tries again.
	 */
	private FuelController fuelController;
	private Production2Controller production2Controller;
	private Production3Controller production3Controller;
	private WasteWaterController wasteWaterController;
	private NatureUserController nuControllerLocal;
	/**
	 * Unlike the controllers, this is built directly with new rather than taken from the service
	 * locator.
	 */
	private HotbedGasSurgeDAO surgeDAO;
	private RegionController regionController;

	/**
	 * Stays null until getLogList creates it; sendLog resets it to null so the next import starts
	 * with an empty list.
	 */
	private List<LogData> logList;
	
	/**
	 * The three placeholders are bound in this order (code, region, year) by getHg and getId,
	 * although both take their arguments as region, year, code. delete(HotbedGas) binds the same
	 * three values in the same order.
	 */
	protected String getWhere(){
		return " where NUCODE=? and REGION=? and YEAR_=?";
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
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Writes the header row and then the child rows, but does not commit; save and importData
	 * commit or roll back around it.
	 */
	public void insert(final HotbedGas data) throws DaoException {
		final PreparedStatement statement;
		try {
			statement = prepareStatement(getInsertSql());
			try {
				// ID 0 means not yet assigned. The hash code is the first candidate, and the loop
				// moves up by one until existsId finds a free value. For example, with hash 5000
				// and IDs 5000 and 5001 taken, the record gets 5002.
				if (data.getId() == 0){
					data.setId(data.hashCode());
					while (existsId(data.getId()))
						data.setId(data.getId()+1);
				}
				statement.setInt(1, data.getId());
				statement.setString(2, data.getNuCode());
				statement.setString(3, data.getRegion());
				statement.setInt(4, 1);
				statement.setInt(5, data.getYear());
				executeUpdate(statement);
				
				// Child rows go in after the header, using the ID just chosen, so they point at a
				// header that exists in the same transaction.
				saveSourceList(data, data.getId());
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			throw new DaoException(e);
		}
		
	}

	/**
	 * Commits before logging, so a failing commit throws before sendLog and no delete entry is
	 * sent. Action code 1 marks a delete in log().
	 */
	public void deleteHotbedGas(HotbedGas data) throws DaoException {
		try {
			delete(data);
			commit();
			sendLog(log(Level.INFO, "Удаление парниковых газов", data, 1));
		} catch (SQLException e) {
			throw new DaoException(e);
		}			
	}

	/**
	 * Child rows are removed by header ID first, then the header by its natural key, so
	 * data.getId() must already match the stored row.
	 */
	private void delete(HotbedGas data) throws SQLException, DaoException {
		getSurgeDAO().remove(data.getId());

		final PreparedStatement deleteStatement = 
			prepareStatement(getDeleteSql());
		try {
			deleteStatement.setString(1, data.getNuCode());
			deleteStatement.setString(2, data.getRegion());
			deleteStatement.setInt(3, data.getYear());
			executeUpdate(deleteStatement);
		} finally {
			deleteStatement.close();
		}

	}
	/**
	 * Removes one record by ID alone; deleteNatureUser uses it when only the IDs selected for a
	 * code are known.
	 */
	private void delete(final int id) throws SQLException, DaoException {
			getSurgeDAO().remove(id);
			final PreparedStatement deleteStatement = 
				prepareStatement("delete from "+ getTableName()+" where ID=?");
			try {
				deleteStatement.setInt(1, id);
				executeUpdate(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		}

	private HotbedGasSurgeDAO getSurgeDAO() {
		if (surgeDAO == null)
			surgeDAO = new HotbedGasSurgeDAO();
		return surgeDAO;
	}

	private NatureUserController getNUController() throws ServiceLocatorException {
		if (nuControllerLocal == null)
			nuControllerLocal = (NatureUserController) ServiceLocatorFactory.getLocator(
					).getService(NatureUserControllerLocal.class.getName());
		return nuControllerLocal;
	}

	private RegionController getRegionController() throws ServiceLocatorException {
		if (regionController == null)
			regionController = (RegionController) ServiceLocatorFactory.getLocator(
					).getService(RegionController.class.getName());
		return regionController;
	}

	public FuelController getFuelController() throws ServiceLocatorException {
		if (fuelController == null)
			fuelController = (FuelController) ServiceLocatorFactory.getLocator(
					).getService(FuelController.class.getName());
		return fuelController;
	}

	public Production2Controller getProduction2Controller() throws ServiceLocatorException {
		if (production2Controller == null)
			production2Controller = (Production2Controller) ServiceLocatorFactory.getLocator(
					).getService(Production2Controller.class.getName());
		return production2Controller;
	}

	public Production3Controller getProduction3Controller() throws ServiceLocatorException {
		if (production3Controller == null)
			production3Controller = (Production3Controller) ServiceLocatorFactory.getLocator(
					).getService(Production3Controller.class.getName());
		return production3Controller;
	}

	public WasteWaterController getWasteWaterController() throws ServiceLocatorException {
		if (wasteWaterController == null)
			wasteWaterController = (WasteWaterController) ServiceLocatorFactory.getLocator(
					).getService(WasteWaterController.class.getName());
		return wasteWaterController;
	}

	/**
	 * Turns every item of every list in data into one HotbedGasSurge. Kind, code and quantity are
	 * always set; the switch adds the kind-specific columns (code2, kf, kf2, kf3). Kinds without a
	 * case keep only the base columns.
	 */
	private void saveSourceList(final HotbedGas data, final int id) throws SQLException, DaoException{
		HotbedGasSurge surge;
		for (final HotbedGas.HgList<? extends AbstractHgSource> list : data.getLists()){
			for (final AbstractHgSource item : list){
				// The item's own code is the default; the cases that validate a reference object
				// overwrite it with the code of the validated object.
				surge = new HotbedGasSurge(id, list.getKind(), item.getCode(), item.getQuantity());
				switch(list.getKind()){
				case HgSource.KIND_HG1A1: case HgSource.KIND_HG1A2: case HgSource.KIND_HG1A3:
					Hg1ASource source1A = (Hg1ASource)item;
					try {
						// validateFuel may return a different Fuel instance. When it is non-null,
						// it replaces the item's fuel in memory and supplies the stored code. When
						// it is null, or the lookup fails and only a stack trace is printed, the
						// original code stays.
						final Fuel fuel = getFuelController().validateFuel(source1A.getFuel());
						if (fuel != null){
							source1A.setFuel(fuel);
							surge.setCode(fuel.getCode());
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}

					break;

				case HgSource.KIND_HG1B1:
					Hg1B1Source source1B1 = (Hg1B1Source)item;
					surge.setKf(source1B1.getKf());

					break;

				case HgSource.KIND_HG1B2:
					Hg1B2Source source1B2 = (Hg1B2Source)item;
					surge.setKf(source1B2.getKf());
					// The fuel's ordinal goes into code2. entity2Details reads it back as an index
					// into ShortFuel.values(), so the order of those constants is part of the
					// stored data.
					if (source1B2.getFuel() != null)
						surge.setCode2(source1B2.getFuel().ordinal());

					break;

				case HgSource.KIND_HG2A:
					Hg2ASource source2A = (Hg2ASource)item;

					try {
						// The production is cast to Production2 to match the validator's
						// parameter. The validated result replaces both the item's production and
						// the row code.
						final Production production2A = getProduction2Controller().validateProduction((Production2)source2A.getProduction());
						if (production2A != null){
							source2A.setProduction(production2A);
							surge.setCode(production2A.getCode());
						}
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}

					break;

				case HgSource.KIND_HG2C:
					Hg2CSource source2C = (Hg2CSource)item;

					try {
						final Production2 production2C = getProduction2Controller().validateProduction(source2C.getProduction());
						if (production2C != null){
							source2C.setProduction(production2C);
							surge.setCode(production2C.getCode());
							surge.setKf(source2C.getSF6());
						}
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}

					break;

				case HgSource.KIND_HG2E:
					Hg2ESource source2E = (Hg2ESource)item;
					// Without a gas, code2 is stored as null, and entity2Details then leaves the
					// gas unset on load.
					surge.setCode2(source2E.getGas() != null? source2E.getGas().ordinal(): null);

					try {
						final Production2 production2E = getProduction2Controller().validateProduction(source2E.getProduction());
						if (production2E != null){
							source2E.setProduction(production2E);
							surge.setCode(production2E.getCode());
						}
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}

					break;

				case HgSource.KIND_HG2F:
					Hg2FSource source2F = (Hg2FSource)item;
					surge.setCode2(source2F.getGas() != null? source2F.getGas().ordinal(): null);

					try {
						final Production2 production2F = getProduction2Controller().validateProduction(source2F.getProduction());
						if (production2F != null){
							source2F.setProduction(production2F);
							surge.setCode(production2F.getCode());
						}
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}

					// Unlike the code, the factor is written whether or not production validation
					// succeeded.
					surge.setKf(source2F.getFactor());

					break;

				case HgSource.KIND_HG3:
					Hg3Source source3 = (Hg3Source)item;
					try {
						final Production production3 = getProduction3Controller().validateProduction((Production3)source3.getProduction());
						if (production3 != null){
							source3.setProduction(production3);
							surge.setCode(production3.getCode());
						}
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}

					break;

				case HgSource.KIND_HG4B:
					Hg4BSource source4B = (Hg4BSource)item;
					// The climate ordinal goes into code2 and is read back as an index into
					// Climate.values().
					surge.setCode2(source4B.getClimate().ordinal());

					break;

				case HgSource.KIND_HG4C:
					Hg4CSource source4C = (Hg4CSource)item;
					// The integer K10 is widened to double for the Kf column; entity2Details
					// narrows it back with intValue.
					surge.setKf((double)source4C.getK10());

					break;

				case HgSource.KIND_HG4D:
					Hg4DSource source4D = (Hg4DSource)item;
					// The period is stored as code2 and restored unchanged by entity2Details.
					surge.setCode2(source4D.getPeriod());
					surge.setKf(source4D.getK17());

					break;

				case HgSource.KIND_HG6A:
					Hg6ASource source6 = (Hg6ASource)item;
					// The first value goes to kf and the second to kf2, matching the order
					// entity2Details uses to restore them.
					surge.setKf(source6.getOx());
					surge.setKf2(source6.getR());

					break;

				case HgSource.KIND_HG6B1:
					Hg6B1Source source6B1 = (Hg6B1Source)item;
					surge.setKf(source6B1.getA());

					break;

				case HgSource.KIND_HG6B2:
					Hg6B2Source source6B2 = (Hg6B2Source)item;
					try {
						final WasteWater wasteWater = getWasteWaterController().validateWasteWater(source6B2.getWasteWater());
						if (wasteWater != null){
							source6B2.setWasteWater(wasteWater);
							surge.setCode(wasteWater.getCode());
						}
					} catch (ServiceLocatorException e1) {
						e1.printStackTrace();
					}

					break;

				case HgSource.KIND_HG8:
					Hg8Source source8 = (Hg8Source)item;
					// The three values use kf, kf2 and kf3 in that order; K13 is widened here and
					// truncated back on load.
					surge.setKf((double)source8.getK13());
					surge.setKf2(source8.getK14());
					surge.setKf3(source8.getK16());
					
					break;

				default:
					break;
				}
				// One insert per item, including items of kinds with no case above.
				getSurgeDAO().insert(surge);
			}
		}
	
	}

	/**
	 * Rebuilds an empty source from a stored kind and code. Reference kinds look the code up
	 * through a controller; enum kinds use the code as an index into the enum's values(). When the
	 * index is too large, or the kind is not listed, it returns null. For example, code 3 against
	 * a three-constant Animal fails 3 < 3, so no source is built.
	 */
	public AbstractHgSource createSource(int kind, int code) throws DaoException{
		switch (kind) {
		case HgSource.KIND_HG1A1: case HgSource.KIND_HG1A2: case HgSource.KIND_HG1A3:
			return new Hg1ASource(getFuel(code));

		case HgSource.KIND_HG1B1:
			if (code < Processes.values().length)
				return new Hg1B1Source(Processes.values()[code]);
			break;

		case HgSource.KIND_HG1B2:
			if (code < Processes.values().length)
				return new Hg1B2Source(Processes.values()[code]);
			break;

		// Four kinds share Hg2ASource. entity2Details keeps them apart by passing the stored kind
		// to result.add rather than taking it from the source.
		case HgSource.KIND_HG2A:
		case HgSource.KIND_HG2B:
		case HgSource.KIND_HG2D:
		case HgSource.KIND_HG2G:
			return new Hg2ASource(getProduction2(code));

		case HgSource.KIND_HG2C:
			return new Hg2CSource(getProduction2(code));

		case HgSource.KIND_HG2E:
			return new Hg2ESource(getProduction2(code));

		case HgSource.KIND_HG2F:
			return new Hg2FSource(getProduction2(code));

		case HgSource.KIND_HG3:
			return new Hg3Source(getProduction3(code));

		case HgSource.KIND_HG4A:
			if (code < Animal.values().length)
				return new Hg4ASource(Animal.values()[code]);
			break;

		case HgSource.KIND_HG4B:
			if (code < Animal.values().length)
				return new Hg4BSource(Animal.values()[code]);
			break;

		// These kinds ignore code; their values are filled later from kf by entity2Details.
		case HgSource.KIND_HG4C:
			return new Hg4CSource();

		case HgSource.KIND_HG4D:
			if (code < TreeKind.values().length)
				return new Hg4DSource(TreeKind.values()[code]);
			break;

		case HgSource.KIND_HG5A:
			if (code < LoggingKind.values().length)
				return new Hg5ASource(LoggingKind.values()[code]);
			break;

		case HgSource.KIND_HG5B:
			if (code < TreeKind5.values().length)
				return new Hg5BSource(TreeKind5.values()[code]);
			break;

		case HgSource.KIND_HG6A:
			if (code < PolygonKind.values().length)
				return new Hg6ASource(PolygonKind.values()[code]);
			break;

		case HgSource.KIND_HG6B1:
			return new Hg6B1Source();

		case HgSource.KIND_HG6B2:
			return new Hg6B2Source(getWasteWater(code));

		case HgSource.KIND_HG8:
			if (code < TreeKind.values().length)
				return new Hg8Source(TreeKind.values()[code]);
			break;

		default:
			break;
		}
		return null;
	}

	/**
	 * An unknown nature user gives an empty HotbedGas without one (the pane shows no data then).
	 * When no row exists for the key, a new unsaved HotbedGas is returned so the caller can fill and
	 * save it.
	 */
	public HotbedGas loadHotbedGas(final String nuCode, final int year, final String region) throws DaoException {
		try {
			NatureUser nu = getNUController().findNatureUser(nuCode); 
			if (nu == null)
				return new HotbedGas(nuCode, year, region);
			// getHg returns only the header with its ID. entity2Details then rebuilds the sources
			// and clears the new flag, so a later save updates this row instead of inserting a new
			// one.
			HotbedGas hg = getHg(region, year, nuCode);
			if (hg != null){
				entity2Details(hg, getSurgeDAO().getList(hg.getId()));
			}
			else
				hg = new HotbedGas(nuCode, year, region);
			// The nature user is attached to the stored record and to the fresh one alike.
			hg.setNatureUser(nu);
				
			return hg;
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Makes one package per non-empty record that getList returns for the task's filters. A failed
	 * region lookup is swallowed and leaves the region name out of the caption. The package key is
	 * the record's hash code as a string.
	 */
	public Collection<ChildPackage<?>> getExportPackages(final TaskParams params)
			throws WeldalinException {
		final Collection<ChildPackage<?>> list = new ArrayList<ChildPackage<?>>();
		try {
			HGPackage pkg;
			Region reg;
			String y;
			for (HotbedGas hg:getList(params.getNuCode(), params.getYear(), params.getRegionCodes(), params.isIncludeChildReg())){
				if (!hg.isEmpty()){
					y = new StringBuilder(" ").append(hg.getYear()).append("г.").toString();
					reg = null;
					try {
						reg = getRegionController().getRegion(hg.getRegion());
					} catch (ServiceLocatorException e) {
					}
					pkg = new HGPackage(hg.hashCode()+"", hg);
					pkg.setCaption(new StringBuilder("Парниковые газы").append(y).append(" ").append(reg != null? reg.getName(): "").toString());
					list.add(pkg);
				}
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return list;
	}

	/**
	 * Builds a WHERE clause from up to three optional filters joined with AND. An empty or null
	 * owner, a year of 0 or less, and an empty region array each add nothing. With no filters at
	 * all, every row is read.
	 */
	public List<HotbedGas> getList(final String ownerCode, final int year,
			final String[] regionCodes, final boolean subRegions)
			throws DaoException {
		List<HotbedGas> list = new ArrayList<HotbedGas>();
		String sql = getSelectAllSql();
		String where = "";
		final boolean byOwner = ownerCode != null && ownerCode.length() > 0;
		if (byOwner)
			where += " NUCODE=?";
		if (year > 0){
			if (where.length() > 0)
				where += " AND ";
			where += " YEAR_="+year;
		}

		// Фильтрация по регионам
		if (regionCodes != null && regionCodes .length > 0) {
			final String reg = RegionsList.getWhere(regionCodes,
					subRegions, "REGION");
			if (reg.length() > 0) {
				if (where.length() > 0)
					where += " AND ";
				where += "("+reg+")";
			}
		}

		if (where.length() > 0)
			sql += " where "+where;
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				// NUCODE is the only placeholder the clause can contain, because the year is
				// written into the SQL as a number and the region clause comes back as finished
				// text.
				if (byOwner)
					statement.setString(1, ownerCode);
				ResultSet rs = executeQuery(statement);
				while(rs.next()){
					// Rows whose code has no nature user are skipped. Each kept row costs one user
					// lookup and one child-row query.
					NatureUser nu = getNUController().findNatureUser(rs.getString("NUCODE"));
					if (nu != null){
						HotbedGas result = new HotbedGas(nu.getId(), rs.getInt("YEAR_"), rs.getString("REGION"));
						result.setId(rs.getInt("ID"));
						result.setNatureUser(nu);
						entity2Details(result, getSurgeDAO().getList(rs.getInt("ID")));
						list.add(result);
					}
				}
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Clears the new flag, then adds one source per child row, restoring the kind-specific columns
	 * with range checks. Finally it clears the dirty flag, so a just-loaded record counts as
	 * unchanged. A null list gives a record with no sources.
	 */
	private void entity2Details(final HotbedGas result, final Collection<HotbedGasSurge> surgeList) throws DaoException {
		AbstractHgSource source;
		result.resetNew();
		if (surgeList != null)
			for (final Iterator<HotbedGasSurge> surgeIter = surgeList.iterator(); surgeIter.hasNext();){
				final HotbedGasSurge hgSurge = surgeIter.next();
				source = createSource(hgSurge.getKind(), hgSurge.getCode());
				// Rows that createSource cannot rebuild are dropped. Because update removes all
				// child rows and writes back only what the record holds, saving after such a load
				// does not write them back.
				if (source != null){
					source.setQuantity(hgSurge.getQuantity());
					result.add(hgSurge.getKind(), source);
					switch(hgSurge.getKind()){
					case HgSource.KIND_HG1B1:
						if (hgSurge.getKf() != null)
							((Hg1B1Source)source).setKf(hgSurge.getKf());

						break;

					case HgSource.KIND_HG1B2:
						// code2 is checked against the ShortFuel range before indexing, so an
						// out-of-range value leaves the fuel unset instead of throwing.
						if (hgSurge.getCode2() != null && hgSurge.getCode2() < ShortFuel.values().length)
							((Hg1B2Source)source).setFuel(ShortFuel.values()[hgSurge.getCode2()]);

						if (hgSurge.getKf() != null)
							((Hg1B2Source)source).setKf(hgSurge.getKf());

						break;

					case HgSource.KIND_HG2C:
						if (hgSurge.getKf() != null)
							((Hg2CSource)source).setSF6(hgSurge.getKf());

						break;

					case HgSource.KIND_HG2E:
						if (hgSurge.getCode2() != null){
							int i = hgSurge.getCode2();
							// The gas index is checked at both ends, so a stored value outside
							// Gas.values() leaves the gas unset.
							if (i >= 0 && i < Gas.values().length)
								((Hg2ESource)source).setGas(Gas.values()[i]);
						}

						break;

					case HgSource.KIND_HG2F:
						if (hgSurge.getCode2() != null){
							int i = hgSurge.getCode2();
							if (i >= 0 && i < Gas.values().length)
								((Hg2FSource)source).setGas(Gas.values()[i]);
						}

						if (hgSurge.getKf() != null)
							((Hg2FSource)source).setFactor(hgSurge.getKf());

						break;

					case HgSource.KIND_HG4B:
						if (hgSurge.getCode2() != null){
							int c = hgSurge.getCode2();
							if (c < Climate.values().length)
								((Hg4BSource)source).setClimate(Climate.values()[c]);
						}

						break;

					case HgSource.KIND_HG4C:
						if (hgSurge.getKf() != null)
							((Hg4CSource)source).setK10(hgSurge.getKf().intValue());

						break;

					case HgSource.KIND_HG4D:
						if (hgSurge.getCode2() != null)
							((Hg4DSource)source).setPeriod(hgSurge.getCode2());

						if (hgSurge.getKf() != null)
							((Hg4DSource)source).setK17(hgSurge.getKf());

						break;

					case HgSource.KIND_HG6A:
						if (hgSurge.getKf() != null)
							((Hg6ASource)source).setOx(hgSurge.getKf());

						if (hgSurge.getKf2() != null)
							((Hg6ASource)source).setR(hgSurge.getKf2());

						break;

					case HgSource.KIND_HG6B1:
						if (hgSurge.getKf() != null)
							((Hg6B1Source)source).setA(hgSurge.getKf());

						break;

					case HgSource.KIND_HG8:
						if (hgSurge.getKf() != null)
							((Hg8Source)source).setK13(hgSurge.getKf().intValue());

						if (hgSurge.getKf2() != null)
							((Hg8Source)source).setK14(hgSurge.getKf2());

						if (hgSurge.getKf3() != null)
							((Hg8Source)source).setK16(hgSurge.getKf3());

						break;

					default:
						break;
					}
				}
			}
		result.resetDirty();
	}


	/**
	 * isNew chooses insert (log action 0) or update (log action 6). Everything is committed as one
	 * unit before the log is sent. Either exception type rolls back, so the header and child rows
	 * are stored together or not at all.
	 */
	public void save(HotbedGas data) throws DaoException {
		try {
			LogData logData;
			if (data.isNew()){
				insert(data);
				logData = log(Level.INFO, "Добавление парниковых газов", data, 0);
			}
			else{
				update(data);
				logData = log(Level.INFO, "Изменение парниковых газов", data, 6);
			}
			commit();
			sendLog(logData);
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Only child rows are replaced: all are removed and written again from data. The header row
	 * keeps its NUCODE, REGION and YEAR_. SQL errors are thrown as DaoException so the caller
	 * rolls back.
	 */
	public void update(HotbedGas data) throws DaoException {
		try {
			int id = data.getId();
			// Removing by ID before rewriting means sources taken out of the record disappear from
			// storage. The ID must already be set, either by loading or by getId during import.
			getSurgeDAO().remove(id);
			saveSourceList(data, id);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * This wrapper and the three below turn a service-locator failure into DaoException;
	 * createSource relies on them for the reference kinds.
	 */
	public Fuel getFuel(int code) throws DaoException {
		try {
			return getFuelController().findFuel(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	public Production2 getProduction2(int code) throws DaoException {
		try {
			return getProduction2Controller().find(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	public Production getProduction3(int code) throws DaoException {
		try {
			return getProduction3Controller().find(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	public WasteWater getWasteWater(int code) throws DaoException {
		try {
			return getWasteWaterController().find(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Each import entry carries the nature user as child 0 and the record as child 1. The user is
	 * imported first, so the record refers to a user that exists. All entries share one commit at
	 * the end, and any exception rolls back the whole import. Logs go out only after the commit,
	 * the user controller's first.
	 */
	public void importData(final Importer importer, final ProgressListener listener)
			throws ImportException {
		try {
			List<ImportInfo> infoList = importer.getImportInfoList();
			if (infoList == null)
				throw new ImportException("Список пустой");
			for (ImportInfo info:infoList) {
				// Entries whose user part is invalid are reported on stderr and skipped. A valid
				// but disabled user part skips the record silently.
				ImportInfo nuInfo = (ImportInfo) info.getChildren(0);
				if (nuInfo.isValid()){
					if (nuInfo.isEnabled()) {
						try {
							NatureUser nu = (NatureUser) importer.get(nuInfo.getId());
							getNUController().importNatureUser(nuInfo, nu);
						} catch (WeldalinException e) {
							throw new ImportException(e);
						}
						ImportInfo hgInfo = (ImportInfo) info.getChildren(1);
						if (hgInfo.isValid() && hgInfo.isEnabled())
							importObject(hgInfo.getImportKind(), (HotbedGas) importer.get(hgInfo.getId()), listener);
					}
				}
				else
					System.err.println("Cannot import HotbedGas  "+info.getCaption()+"\n Error report: \n"+info.getErrorReport());
			}
			commit();
			getNUController().sendLog();
			sendLog();
		} catch (Exception e) {
			rollback();
			throw new ImportException(e);
		}
	}

	/**
	 * Returns null when no row has this key; otherwise it returns a new header carrying only the
	 * stored ID, with no sources.
	 */
	private HotbedGas getHg(final String region, final int year, final String nuCode) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement(getSelectAllSql()+getWhere());
		try {
			statement.setString(1, nuCode);
			statement.setString(2, region);
			statement.setInt(3, year);
			ResultSet rs = executeQuery(statement);
			if (!rs.next())
				return null;
			final HotbedGas hg = new HotbedGas(nuCode, year, region);
			hg.setId(rs.getInt("ID"));
			return hg;
		} finally {
			statement.close();
		}
	}

	/**
	 * Returns 0 when no row matches, which importObject treats as not found.
	 */
	private int getId(final String region, final int year, final String nuCode) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement("select ID from "+getTableName()+getWhere());
		try {
			statement.setString(1, nuCode);
			statement.setString(2, region);
			statement.setInt(3, year);
			ResultSet rs = executeQuery(statement);
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		} finally {
			statement.close();
		}
	}

	/**
	 * insert calls this once for each candidate ID while looking for a free one.
	 */
	private boolean existsId(final int id) throws SQLException, DaoException {
	PreparedStatement statement = 
		prepareStatement("select id from "+getTableName()+" where id=?");
	try {
		statement.setInt(1, id);
		ResultSet rs = executeQuery(statement);
			return rs.next();
	} finally {
		statement.close();
	}
}

	/**
	 * Matches an existing row by code, region and year, not by the incoming ID. Found with DELETE
	 * deletes it; found with any other kind replaces its child rows under the stored ID; not found
	 * with DELETE does nothing; otherwise it inserts. Nothing is committed here, and log entries
	 * wait in logList.
	 */
	public void importObject(final ImportKind kind, final Object obj,
			final ProgressListener listener) throws ImportException {
		HotbedGas hg = (HotbedGas) obj;
		// Only a starting progress value of 0 is reported for each record.
		if (listener != null)
			listener.changeProgress(new ProgressEvent(this, hg.toString(), 0));
		try {
			int id = getId(hg.getRegion(), hg.getYear(), hg.getNuCode());
			if (id != 0){ // найден объект
				hg.setId(id);
				if (kind == ImportKind.DELETE){ // удаление
					delete(hg);
					getLogList().add(log(Level.INFO, "Импорт. Удаление парниковых газов", hg, 1));
				}
				else{ // изменение
					update(hg);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка парниковых газов", hg, 6));
				}
			}
			else{ // не найден  объект
				if (kind != ImportKind.DELETE){
					// Добавление
					insert(hg);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка парниковых газов", hg, 0));
				}
			}
		} catch (DaoException e) {
			throw new ImportException(e);
		} catch (SQLException e) {
			throw new ImportException(e);
		}
		
	}

	/**
	 * Only the header column changes; child rows are linked by ID and are unaffected. This method
	 * does not commit.
	 */
	public void changeNuCode(final String oldCode, final String newCode) throws WeldalinException {
		try{
			final PreparedStatement statement = 
				prepareStatement("update "+getTableName()+" set NUCODE=? where NUCODE=?");
			try{
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			}finally{
				statement.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new WeldalinException("Ошибка изменения кода природопользователя в парниковых газах.\n"+e.getMessage());
		}
	}

	/**
	 * Every header with this code is removed together with its child rows through delete(int). Any
	 * failure is rethrown as WeldalinException with the cause's message attached.
	 */
	public void deleteNatureUser(final String nuCode) throws WeldalinException {
		try{
			final PreparedStatement statement = 
				prepareStatement("select ID from "+getTableName()+" where NUCODE=?");
				try{
					statement.setString(1, nuCode);
					ResultSet rs = executeQuery(statement);
					while(rs.next()){
						int id = rs.getInt(1);
						delete(id);
					}
				}finally{
					statement.close();
				}
		}catch(Exception e){
			e.printStackTrace();
			throw new WeldalinException("Ошибка удаления природопользователя в парниковых газах.\n"+e.getMessage());
		}		
	}

	/**
	 * Only the "HotbedGas" element name is accepted. The parser gets an empty record to fill and a
	 * reference to this DAO.
	 */
	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler, String startName)
			throws ImportException {
		if (startName.equals("HotbedGas")){
			HotbedGas hg = new HotbedGas();
			return new HotbedGasDataParser(handler, hg, this);
		}
		throw new UnknowObjectException("Unknow Object");
	}

	/**
	 * Looks the stored record up by its natural key. Because loadHotbedGas returns a new unsaved
	 * record when nothing is stored, this never returns null for a HotbedGas.
	 */
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof HotbedGas){
			HotbedGas hg = (HotbedGas) item;
			try {
				return loadHotbedGas(hg.getNuCode(), hg.getYear(), hg.getRegion());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		}
		throw new UnknowObjectException("Unknow object");
	}

	/**
	 * Builds the same kind of caption as getExportPackages. Region lookup failures are printed and
	 * leave the name blank.
	 */
	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof HotbedGas){
			HotbedGas hg = (HotbedGas) data;
			HGPackage pkg = new HGPackage(data.hashCode()+"", hg);
			Region reg = null;
			try {
				reg = getRegionController().getRegion(hg.getRegion());
			} catch (WeldalinException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			pkg.setCaption(new StringBuilder("Парниковые газы ").append(hg.getYear()).append("г. ").append(reg != null? reg.getName(): "").toString());
			return pkg;
		}
		throw new UnknowObjectException("Unknow Object");
	}

	/**
	 * The year and region are appended to the message. Slot 2 of the parameters stays null unless
	 * a nature user is attached. The action code is 0 for add, 6 for change and 1 for delete, as
	 * passed by the callers here.
	 */
	protected LogData log(Level level, String message, HotbedGas hg, final int action) {
		message += " за "+hg.getYear()+"г.";
		message += " регион "+hg.getRegion(); 
		Object[] params = {
				"tableName="+getTableName(), 
				"nuCode="+hg.getNuCode(), 
				null, 
				"action="+action,
		};
		final INatureUser nu = hg.getNatureUser();
		if (nu != null)
			params[2] = "nuName="+nu.getName();
		return new LogData(level, message, params);
	}

	private List<LogData> getLogList() {
		if (logList == null)
			logList = new ArrayList<LogData>();
		return logList;
	}

	/**
	 * Sends whatever importObject collected. The finally block resets the list even if sending
	 * throws, so entries are never sent twice.
	 */
	public void sendLog() {
		try {
			sendLog(logList);
		} finally{
			logList = null;
		}
	}

}
