/*
 * Stores, loads, lists, imports and deletes hotbed-gas forms: one HotbedGasEntity row per
 * nature-user code, year and region, with one HotbedGasSurge row for each source item in the form.
 * saveSourceList flattens a HotbedGas's typed source lists into surge rows, packing kind-specific
 * values into the generic code, code2, kf, kf2 and kf3 columns (enum values as ordinals).
 * entity2Details reverses this, rebuilding each source through createSource and reading the same
 * columns back. Lookups of fuels, productions, waste water and nature users go to other
 * controllers, each resolved once through the service locator and cached in a field. Public write
 * methods open and commit their own transaction; the private helpers and the import helpers run
 * inside the caller's.
 */
package weldalin.ecosafe.hotbedgas.request;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.bean.EntityController;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.hotbedgas.AbstractHgSource;
import weldalin.ecosafe.hotbedgas.Animal;
import weldalin.ecosafe.hotbedgas.Climate;
import weldalin.ecosafe.hotbedgas.Fuel;
import weldalin.ecosafe.hotbedgas.FuelController;
import weldalin.ecosafe.hotbedgas.Gas;
import weldalin.ecosafe.hotbedgas.Hg1ASource;
import weldalin.ecosafe.hotbedgas.Hg1B1Source;
import weldalin.ecosafe.hotbedgas.Hg1B2Source;
import weldalin.ecosafe.hotbedgas.Hg2ASource;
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
import weldalin.ecosafe.hotbedgas.entity.HotbedGasEntity;
import weldalin.ecosafe.hotbedgas.entity.HotbedGasKey;
import weldalin.ecosafe.hotbedgas.entity.HotbedGasSurge;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Stateless EJB exposed under both a remote and a local interface; the inherited EntityController
 * supplies the entity manager, transaction calls and principal name used here.
 */
@Stateless
@Remote(HotbedGasController.class)
@Local(HotbedGasControllerLocal.class)
public class HotbedGasControllerBean extends EntityController implements HotbedGasController, HotbedGasControllerLocal {
	/**
	 * Persistence unit name, used both for the injected context and as the value getUnitName
	 * reports, so the two cannot drift apart.
	 */
	private static final String RIASPDB = "riaspdb";
	protected static final Logger logger = Logger.getLogger("weldalin.hg");
	/**
	 * Helper controllers resolved lazily by the get*Controller methods below; null until first
	 * use, then reused for the life of this bean instance.
	 */
	private FuelController fuelController;
	private Production2Controller production2Controller;
	private Production3Controller production3Controller;
	private WasteWaterController wasteWaterController;
	private NatureUserController nuController;

	/**
	 * The container injects the manager here; it is stored in the inherited em field, which
	 * importData also uses directly.
	 */
	@PersistenceContext(unitName = RIASPDB)
	protected void setEntityManager(EntityManager em) {
		this.em=em;
	}
	
	
	protected String getUnitName() {
		return RIASPDB;
	}

	/**
	 * Runs delete in its own transaction; a form that does not exist is a silent no-op rather than
	 * an error.
	 */
	@Override
	public void deleteHotbedGas(HotbedGas data) throws DaoException {
		startTransaction();
		delete(data);
		commit();
	}

	/**
	 * Looks the row up by its composite key of nature-user code, year and region, the same three
	 * values getHgList filters on.
	 */
	private void delete(HotbedGas data) {
		HotbedGasEntity hg = getEntityManager().find(HotbedGasEntity.class,
				new HotbedGasKey(data.getNuCode(), data.getYear(), data.getRegion()));
		if (hg != null) {
			// Surge rows are removed explicitly before their parent so no child row is left
			// pointing at a removed form.
			for (HotbedGasSurge surge : hg.getSurgeList())
				getEntityManager().remove(surge);
			getEntityManager().remove(hg);
		}

	}

	/**
	 * Resolved under the local interface's class name and cast to the controller type; the first
	 * successful lookup is cached.
	 */
	private NatureUserController getNUController() throws ServiceLocatorException {
		if (nuController == null) {
			nuController = (NatureUserController) ServiceLocatorFactory.getLocator()
					.getService(NatureUserControllerLocal.class.getName());
		}
		return nuController;
	}

	/**
	 * Same lazy pattern as the other controller getters: a locator failure propagates as
	 * ServiceLocatorException and leaves the field null, so the next call tries again.
	 */
	@Override
	public FuelController getFuelController()throws ServiceLocatorException{
		if (fuelController == null)
			fuelController = (FuelController) ServiceLocatorFactory.getLocator()
					.getService(FuelController.class.getName());
		return fuelController;
	}

	@Override
	public Production2Controller getProduction2Controller() throws ServiceLocatorException {
		if (production2Controller == null)
			production2Controller = (Production2Controller) ServiceLocatorFactory.getLocator()
					.getService(Production2Controller.class.getName());
		return production2Controller;
	}

	@Override
	public Production3Controller getProduction3Controller()throws ServiceLocatorException {
		if (production3Controller == null)
			production3Controller = (Production3Controller) ServiceLocatorFactory.getLocator()
					.getService(Production3Controller.class.getName());
		return production3Controller;
	}
	
	@Override
	public WasteWaterController getWasteWaterController()throws ServiceLocatorException{
		if (wasteWaterController == null)
			wasteWaterController = (WasteWaterController) ServiceLocatorFactory.getLocator()
					.getService(WasteWaterController.class.getName());
		return wasteWaterController;
	}

	/**
	 * Appends one surge per item of every list in data to surgeList, the list already set on hg.
	 * The switch fills the extra columns each kind needs, and entity2Details must read those same
	 * columns back for the same kind; changing one side without the other loses values on reload.
	 */
	private void saveSourceList(List<HotbedGasSurge> surgeList, HotbedGas data, HotbedGasEntity hg)
			throws DaoException {
		for (HotbedGas.HgList<? extends AbstractHgSource> list : data.getLists()) {
			for (AbstractHgSource item : list) {
				// Every surge starts with the list's kind, the item's code and its quantity; the
				// kind-specific cases below may overwrite code or add code2 and factors.
				HotbedGasSurge surge = new HotbedGasSurge(hg.getId(), list.getKind(), item.getCode(),
						item.getQuantity());

				// Kinds with no case here, or with an empty case, store only kind, code and
				// quantity.
				switch (list.getKind()) {
				case HgSource.KIND_HG1A1:
				case HgSource.KIND_HG1A2:
				case HgSource.KIND_HG1A3: {
					// The fuel is replaced by the controller's validated instance and its code
					// saved; if validation returns null the item's own code stays, and a locator
					// failure is only printed, so saving continues with the unvalidated code.
					try {
						Fuel f = getFuelController().validateFuel(((Hg1ASource) item).getFuel());
						if (f != null) {
							((Hg1ASource) item).setFuel(f);
							surge.setCode(f.getCode());
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}
					break;
				case HgSource.KIND_HG1B1: {
					Hg1B1Source source1B1 = (Hg1B1Source) item;
					surge.setKf(source1B1.getKf());
				}
					break;
				case HgSource.KIND_HG1B2: {
					Hg1B2Source source1B2 = (Hg1B2Source) item;
					surge.setKf(source1B2.getKf());
					// The fuel goes into code2 as its ordinal only when present; otherwise code2
					// stays unset and entity2Details leaves the fuel unset on reload.
					if (source1B2.getFuel() != null)
						surge.setCode2(source1B2.getFuel().ordinal());
				}
					break;
				case HgSource.KIND_HG2A:{
					try {
						Production p = getProduction2Controller().validateProduction((Production2)((Hg2ASource) item).getProduction());
						if (p != null) {
							((Hg2ASource) item).setProduction(p);
							surge.setCode(p.getCode() );
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}
					break;
				// These kinds keep only the base columns.
				case HgSource.KIND_HG2B: //no code
					break;
				case HgSource.KIND_HG2C:
				case HgSource.KIND_HG2E:{ 
					Hg2ESource source2E = (Hg2ESource) item;
					// The gas is stored as its ordinal, or null when absent; entity2Details maps
					// it back only if it lies within Gas.values().
					surge.setCode2(source2E.getGas() != null ? source2E.getGas().ordinal() : null);
					try {
						Production2 p = getProduction2Controller().validateProduction(((Hg2ESource) item).getProduction());
						if (p != null) {
							((Hg2ESource) item).setProduction(p);
							surge.setCode(p.getCode() );
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}
					break;
				case HgSource.KIND_HG2D: 
					break;
				case HgSource.KIND_HG2F: {
					Hg2FSource source2F = (Hg2FSource) item;
					surge.setCode2(source2F.getGas() != null ? source2F.getGas().ordinal() : null);
					try {
						Production2 p = getProduction2Controller().validateProduction(((Hg2FSource) item).getProduction());
						if (p != null) {
							((Hg2ESource) item).setProduction(p);
							surge.setCode(p.getCode() );
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
					surge.setKf(source2F.getFactor());
				}
					break;
				case HgSource.KIND_HG2G: 
					break;
				case HgSource.KIND_HG3: {
					try {
						Production p = getProduction3Controller().validateProduction((Production3)((Hg3Source) item).getProduction());
						if (p != null) {
							((Hg3Source) item).setProduction(p);
							surge.setCode(p.getCode() );
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}
					break;
				case HgSource.KIND_HG4B: {
					Hg4BSource source4B = (Hg4BSource) item;
					// Climate is stored by ordinal, so reordering the Climate constants would
					// change the meaning of saved rows.
					surge.setCode2(source4B.getClimate().ordinal());
				}
					break;
				case HgSource.KIND_HG4C: {
					Hg4CSource source4C = (Hg4CSource) item;
					// K10 is widened to double for the kf column; entity2Details narrows it back
					// with intValue.
					surge.setKf((double) source4C.getK10());
				}
					break;
				case HgSource.KIND_HG4D: {
					Hg4DSource source4D = (Hg4DSource) item;
					// The period goes into code2 and K17 into kf, the two columns the HG4D case of
					// entity2Details reads.
					surge.setCode2(source4D.getPeriod());
					surge.setKf(source4D.getK17());
				}
					break;
				case HgSource.KIND_HG5A: 
					break;
				case HgSource.KIND_HG5B: 
					break;
				// Two factors fill kf and kf2, read back as ox and r respectively.
				case HgSource.KIND_HG6A: {
					Hg6ASource source6 = (Hg6ASource) item;
					surge.setKf(source6.getOx());
					surge.setKf2(source6.getR());
				}
					break;
				case HgSource.KIND_HG6B1: {
					surge.setKf(((Hg6B1Source) item).getA());
				}
					break;
				case HgSource.KIND_HG6B2: {
					try {
						WasteWater w = getWasteWaterController().validateWasteWater(((Hg6B2Source) item).getWasteWater());
						if (w != null) {
							((Hg6B2Source) item).setWasteWater(w);
							surge.setCode(w.getCode() );
						}
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
				}
					break;
				// Three factors use kf, kf2 and kf3; K13 is stored as a double and restored with
				// intValue, so a fractional value cannot arise from this path.
				case HgSource.KIND_HG8: {
					Hg8Source source8 = (Hg8Source) item;
					surge.setKf((double) source8.getK13());
					surge.setKf2(source8.getK14());
					surge.setKf3(source8.getK16());
				}
					break;
				}

				// Sets the surge's back-reference to the parent form in addition to adding it to
				// the parent's list.
				surge.setHotbedGas(hg);
				surgeList.add(surge);
			}
		}
	}

	/**
	 * Builds a new form row from the three key values, then attaches a fresh surge list and fills
	 * it; the caller supplies the transaction.
	 */
	public void insert(HotbedGas data) throws DaoException {
		HotbedGasEntity hg = new HotbedGasEntity(data.getNuCode(), data.getYear(), data.getRegion());
		// The parent is persisted before saveSourceList runs, and each surge is built with
		// hg.getId().
		getEntityManager().persist(hg);
		List<HotbedGasSurge> surgeList = new ArrayList<HotbedGasSurge>();
		hg.setSurgeList(surgeList);
		saveSourceList(surgeList, data, hg);
	}

	/**
	 * Builds an empty source for a stored kind and code, or returns null when the pair cannot be
	 * mapped; entity2Details then skips that surge entirely.
	 */
	@Override
	public AbstractHgSource createSource(int kind, int code) throws DaoException  {
		switch (kind) {
		// Kind 10 never yields a source.
		case 10:
			return null;
		case HgSource.KIND_HG1A1:
		case HgSource.KIND_HG1A2:
		case HgSource.KIND_HG1A3: 
			return new Hg1ASource(getFuel(code));
		case HgSource.KIND_HG1B1: 
			// For enum-backed kinds code is an index into values(); for example, with three
			// Processes constants, code 2 gives the third and code 3 breaks out to the final
			// return null.
			if (code < Processes.values().length)
				return new Hg1B1Source(Processes.values()[code]);
			break;
		case HgSource.KIND_HG1B2:
			if (code < Processes.values().length)
				return new Hg1B2Source(Processes.values()[code]);
			break;
		// Four kinds share the same source class and production lookup; only their kind value
		// tells them apart.
		case HgSource.KIND_HG2A:
		case HgSource.KIND_HG2B: 
		case HgSource.KIND_HG2D: 
		case HgSource.KIND_HG2G: 
			return new Hg2ASource(getProduction2(code));
		case HgSource.KIND_HG2C: 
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
		case HgSource.KIND_HG4C: 
			// These kinds carry no code, so the stored code is ignored and the values come only
			// from the surge columns.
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
		}
		return null;
	}

	/**
	 * Always returns a HotbedGas for the key with its nature user attached; the stored sources are
	 * added only if a matching row exists, and otherwise the object is left as its constructor
	 * made it.
	 */
	@Override
	public HotbedGas loadHotbedGas(String nuCode, int year, String region) throws DaoException {
		HotbedGas result = new HotbedGas(nuCode, year, region);
		try {
			// A locator failure is turned into DaoException, so loading fails as a whole rather
			// than returning a form without its nature user.
			result.setNatureUser(getNUController().findNatureUser(result.getNuCode()));
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		HotbedGasEntity hg = null;
		// Only the first row for the key is used if the query returns several.
		List<HotbedGasEntity> list= getHgList(region, year, nuCode);
		if(list.size()>0)
			hg=list.get(0);

		
		if (hg != null) {
			entity2Details(result, hg);
		}
		
		return result;
	}

	/**
	 * Builds a JPQL query from the filters that are given: a non-empty nuCode, a positive year and
	 * a non-empty region array. With none of them set, every form is returned. Each result is
	 * fully rebuilt with its nature user and sources.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<HotbedGas> getList(String nuCode, int year, String[] regions, boolean inclSub) throws DaoException {
		List<HotbedGas> list = new ArrayList<HotbedGas>();
		String sql = "select p from weldalin.ecosafe.hotbedgas.entity.HotbedGasEntity p ";
		
		String where = "";
		if (nuCode != null && nuCode.length() > 0) {
			where+=" p.nuCode=:nuCode";
		}
		// The year is an int, so it is concatenated into the query text instead of bound; zero or
		// negative means no year filter.
		if (year > 0) {
			if(where.length()>0)
				where+=" AND ";
			where+=(" p.year=" + year);
		}

		// Regions are ORed in parentheses; with regions {"01","02"} and inclSub true this gives
		// (p.region LIKE :region0 OR p.region LIKE :region1), bound below to "01%" and "02%",
		// which matches sub-regions by prefix.
		if (regions != null && regions.length > 0) {
			if(where.length()>0)
				where+=" AND ";
			where+=" (";
			for (int i = 0; i < regions.length; i++) {
				if (i > 0) {
					where+=" OR ";
				}
				if (inclSub) {
					where+=("p.region LIKE :region" + i);
				} else {
					where+=("p.region=:region" + i);
				}
			}
			where+=")";
		}
		if (where.length() >0) {
			sql += " where " + where;
		}

		Query query = getEntityManager().createQuery(sql);
		if (nuCode != null && nuCode.length() > 0)
			query.setParameter("nuCode", nuCode);
		// Parameters are bound under the same conditions that added them to the text; an empty
		// regions array adds no clause and the loop binds nothing.
		if (regions != null)
			for (int i = 0; i < regions.length; i++)
				query.setParameter("region" + i, inclSub ? regions[i] + "%" : regions[i]);
		List<HotbedGasEntity> hgList = query.getResultList();
		try {
			for (HotbedGasEntity hg : hgList) {
				// The entity's year is converted with shortValue to build the HotbedGas.
				HotbedGas result = new HotbedGas(hg.getNuCode(), hg.getYear().shortValue(), hg.getRegion());
				result.setNatureUser(getNUController().findNatureUser(result.getNuCode()));
				entity2Details(result, hg);
				list.add(result);
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}

		return list;
	}

	/**
	 * Fills result from the stored surges. resetNew runs before the sources are added and
	 * resetDirty after, so a form filled here is marked as existing and unchanged, and save later
	 * chooses update.
	 */
	private void entity2Details(HotbedGas result, HotbedGasEntity hg) throws DaoException {
		result.resetNew();
		if (hg.getSurgeList() != null)
			for (HotbedGasSurge hgSurge : hg.getSurgeList()) {
				// Surges whose kind and code createSource cannot map are dropped silently, along
				// with their quantity and factors.
				AbstractHgSource source = createSource(hgSurge.getKind(), hgSurge.getCode());
				if (source != null) {
					source.setQuantity(hgSurge.getQuantity());
					
					result.add(hgSurge.getKind(), source);
					switch (hgSurge.getKind()) {
					case HgSource.KIND_HG1B1:
						if (hgSurge.getKf() != null)
							((Hg1B1Source) source).setKf(hgSurge.getKf());
						break;
					case HgSource.KIND_HG1B2:
						// An out-of-range or null code2 leaves the fuel unset instead of failing
						// the whole load.
						if (hgSurge.getCode2() != null && hgSurge.getCode2() < ShortFuel.values().length)
							((Hg1B2Source) source).setFuel(ShortFuel.values()[hgSurge.getCode2()]);
						if (hgSurge.getKf() != null)
							((Hg1B2Source) source).setKf(hgSurge.getKf());
						break;
					case HgSource.KIND_HG2C:
					case HgSource.KIND_HG2E:
						if (hgSurge.getCode2() != null) {
							int i = hgSurge.getCode2();
							if (i >= 0 && i < Gas.values().length)
								((Hg2ESource) source).setGas(Gas.values()[i]);
						}
						break;
					case HgSource.KIND_HG2F:
						if (hgSurge.getCode2() != null) {
							int i = hgSurge.getCode2();
							if (i >= 0 && i < Gas.values().length)
								((Hg2ESource) source).setGas(Gas.values()[i]);
						}
						if (hgSurge.getKf() != null)
							((Hg2FSource) source).setFactor(hgSurge.getKf());
						break;
					case HgSource.KIND_HG4B:
						if (hgSurge.getCode2() != null) {
							int c = hgSurge.getCode2();
							if (c < Climate.values().length)
								((Hg4BSource) source).setClimate(Climate.values()[c]);
						}
						break;
					case HgSource.KIND_HG4C:
						if (hgSurge.getKf() != null)
							((Hg4CSource) source).setK10(hgSurge.getKf().intValue());
						break;
					case HgSource.KIND_HG4D:
						if (hgSurge.getCode2() != null)
							((Hg4DSource) source).setPeriod(hgSurge.getCode2());
						if (hgSurge.getKf() != null)
							((Hg4DSource) source).setK17(hgSurge.getKf());
						break;
					case HgSource.KIND_HG6A:
						if (hgSurge.getKf() != null)
							((Hg6ASource) source).setOx(hgSurge.getKf());
						if (hgSurge.getKf2() != null)
							((Hg6ASource) source).setR(hgSurge.getKf2());
						break;
						case HgSource.KIND_HG6B1:
						if (hgSurge.getKf() != null)
							((Hg6B1Source) source).setA(hgSurge.getKf());
						break;
						case HgSource.KIND_HG8:
							if (hgSurge.getKf() != null)
								((Hg8Source) source).setK13(hgSurge.getKf().intValue());
							if (hgSurge.getKf2() != null)
								((Hg8Source) source).setK14(hgSurge.getKf2());
							if (hgSurge.getKf3() != null)
								((Hg8Source) source).setK16(hgSurge.getKf3());
							break;
					}
				}
			}
		// Runs after all sources are added, covering the changes made by result.add.
		result.resetDirty();
	}

	/**
	 * Chooses insert or update from the form's new flag and runs either in one transaction.
	 */
	@Override
	public void save(HotbedGas data) throws DaoException {
		startTransaction();
		if (data.isNew())
			insert(data);
		else
			update(data);
		commit();
	}

	/**
	 * Expects a row for the key to exist. Old surges are deleted and flushed, the parent is
	 * refreshed, and a new surge list is built from data, so a save always replaces all sources
	 * rather than merging them.
	 */
	public void update(HotbedGas data) throws DaoException {
		HotbedGasEntity hg = null;
		List<HotbedGasEntity> hgList=getHgList(data.getRegion(), data.getYear(), data.getNuCode());
		hg=hgList.get(0);
		
		if (hg.getSurgeList() != null)
			for (int i = hg.getSurgeList().size() - 1; i >= 0; i--) {
				HotbedGasSurge surge = hg.getSurgeList().get(i);
				hg.getSurgeList().remove(surge);
				getEntityManager().remove(surge);
			}
		// The deletes reach the database before the refresh reloads hg, so the refreshed entity no
		// longer holds the removed surges when the new list is attached.
		getEntityManager().flush();
		getEntityManager().refresh(hg);
		List<HotbedGasSurge> surgeList = new ArrayList<HotbedGasSurge>();
		hg.setSurgeList(surgeList);
		saveSourceList(surgeList, data, hg);
	}

	/**
	 * Turns a locator failure into DaoException; the three lookups below follow the same pattern
	 * for their own controllers.
	 */
	@Override
	public Fuel getFuel(int code) throws DaoException {
		try {
			return getFuelController().findFuel(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Production2 getProduction2(int code) throws DaoException {
		try {
			return getProduction2Controller().find(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Production getProduction3(int code) throws DaoException {
		try {
			return getProduction3Controller().find(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public WasteWater getWasteWater(int code) throws DaoException {
		try {
			return getWasteWaterController().find(code);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Imports every record inside one transaction: any exception, including one from a single
	 * record, rolls the whole import back and is rethrown wrapped in ImportException.
	 */
	@Override
	public void importData(Importer importer, ProgressListener listener) throws ImportException {
		startTransaction();
		try {
			String userName = getPrincipalName();
			List<ImportInfo> infoList = importer.getImportInfoList();
			// A null info list aborts the import; an empty list just commits with nothing done.
			if (infoList == null)
				throw new ImportException("Список пустой");

			for (ImportInfo info : infoList) {
				// Each record's child 0 describes the nature user and child 1 the hotbed-gas form;
				// the nature user is imported first, so the form is written after its owner.
				ImportInfo nuInfo = (ImportInfo) info.getChildren(0);
				if (nuInfo.isValid()) {
					// A valid but disabled nature-user entry skips the whole record, including its
					// form.
					if (!nuInfo.isEnabled())
						continue;
					try {
						NatureUser nu = (NatureUser) importer.get(nuInfo.getId());
						getNUController().importNatureUser(nuInfo, nu);
					} catch (WeldalinException e) {
						throw new ImportException(e);
					}
					ImportInfo hgInfo = (ImportInfo) info.getChildren(1);
					if (hgInfo.isValid() && hgInfo.isEnabled()) {
						importObject(hgInfo.getImportKind(), (HotbedGas) importer.get(hgInfo.getId()));
					}

				} else {
					// Records whose nature-user entry is invalid are only logged with their error
					// report and the current user; the import goes on with the next record.
					logger.log(Level.WARNING, "Cannot import HotbedGas  "+info.getCaption()
							+"\n Error report: \n" +info.getErrorReport(),"user="+userName
							);

				}
			}
			// Flushing before commit makes pending write errors surface here, wrapped as
			// ImportException, and they are then caught by the outer handler, which rolls back.
			try {
				em.flush();
			} catch (Exception e) {
				throw new ImportException(e);
			}
			commit();
		} catch (Exception e) {
			rollback();
			throw new ImportException(e);
		}
	}

	/**
	 * True when at least one row exists for the key, using the same query as load and update.
	 */
	private boolean formExists(int year, String region, String nuCode) {
		List<HotbedGasEntity> hgList=getHgList(region, year, nuCode);
		if(hgList.size()>0)
			return true;
		else 
			return false;
	}

	/**
	 * The year is bound as a short, matching the entity's year attribute that getList reads with
	 * shortValue.
	 */
	@SuppressWarnings("unchecked")
	private List<HotbedGasEntity> getHgList(String region, int year, String nuCode) {
		return getEntityManager()
				.createQuery(
						"select p from HotbedGasEntity p where p.nuCode=:nuCode and p.year=:year and p.region=:region")
				.setParameter("nuCode", nuCode).setParameter("year", (short) year).setParameter("region", region)
				.getResultList();
	}

	
	/**
	 * Applies one imported form inside the caller's transaction and logs the action with the
	 * principal name; a null form is ignored.
	 */
	public void importObject(ImportKind kind, HotbedGas hg) throws DaoException {
		if (hg == null)
			return;
		
		String userName = getPrincipalName();

		// Existing form: DELETE removes it and any other kind replaces its sources via update.
		// Missing form: DELETE does nothing and any other kind inserts it.
		if (formExists(hg.getYear(), hg.getRegion(), hg.getNuCode())) {
			if (kind == ImportKind.DELETE){
				delete(hg);
				logger.log(Level.INFO, "Remove HotbedGas "+hg.getNuCode(),"user="+userName
						);
			}
			else {
				update(hg);
				logger.log(Level.INFO, "Update HotbedGas "+hg.getNuCode(),"user="+userName
						);
			}
		} else {
			if (kind != ImportKind.DELETE){
				insert(hg);
				logger.log(Level.INFO, "Insert HotbedGas "+hg.getNuCode(),"user="+userName
						);
			}
		}
	}

	/**
	 * Moves every form of oldCode to newCode by changing the managed entities; any failure is
	 * printed and rethrown as WeldalinException carrying the cause's message.
	 */
	@SuppressWarnings("unchecked")
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			String sql = "select  p from HotbedGasEntity p where p.nuCode=:oldCode";
			List<HotbedGasEntity> list = getEntityManager().createQuery(sql).setParameter("oldCode", oldCode).getResultList();
			for (HotbedGasEntity hg : list)
				hg.setNuCode(newCode);
			// The flush writes the change now, so constraint errors are caught here instead of at
			// commit.
			getEntityManager().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка изменения кода природопользователя в парниковых газах.\n"
					+ e.getCause().getMessage());
		}

	}

	/**
	 * Removes every form row with the given nature-user code and flushes, so failures surface in
	 * this catch and are rethrown as WeldalinException.
	 */
	@SuppressWarnings("unchecked")
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			String sql = "select  p from HotbedGasEntity p where p.nuCode=:oldCode";
			List<HotbedGasEntity> list = getEntityManager().createQuery(sql).setParameter("oldCode", nuCode).getResultList();
			for (HotbedGasEntity hg : list)
				getEntityManager().remove(hg);
			getEntityManager().flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка удаления природопользователя в парниковых газах.\n"
					+ e.getCause().getMessage());
		}

	}

	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)throws WeldalinException {
		return null;
	}

	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
		return null;
	}

	public Object findOldObject(Object item) throws ImportException {
		return null;
	}

	public ChildPackage<?> getPackage(Object data) throws ImportException {
		return null;
	}

	public void importObject(ImportKind kind, Object obj) throws ImportException {}
	
	public void importObject(ImportKind kind, Object obj, ProgressListener listener) throws ImportException {}

	public void sendLog() {}

}
