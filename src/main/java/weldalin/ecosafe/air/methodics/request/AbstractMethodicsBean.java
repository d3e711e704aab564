/*
 * Base persistence controller for one calculation method, working with three kinds of JPA entity:
 * a MethodicsHeader per calculation, the method's own data object supplied by the subclass's
 * initData, and CalcPollutant rows that share the data's ID. Writes run between startTransaction
 * and commit and wrap failures in DaoException. Saving data rewrites its pollutant rows from the
 * object's pollutant list, and reading rebuilds that list from the stored rows with names filled
 * in. Nature user, pollutant and inventory controllers are looked up lazily through the service
 * locator and cached in fields.
 */
package weldalin.ecosafe.air.methodics.request;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutantAir;
import weldalin.common.bean.EntityController;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.util.List;

public abstract class AbstractMethodicsBean extends EntityController implements IMethodicsDAO {

	/**
	 * Persistence unit name handed out by getUnitName.
	 */
	private static final String METHODICSDB = "riaspdb";

	private PollutantsController pollutantController;
	private NatureUserController natureUserController;
	private InventoryController inventoryController;
	
	/**
	 * Set once the inventory service lookup has failed, so getInventoryController stops retrying
	 * and keeps returning null.
	 */
	private boolean  invenoryNotExists;
	
	protected String getUnitName() {
		return METHODICSDB;
	}
	
	public IMethodicsHeader createMethodicsHeader(String userId, int sourceNumber, String sourceName) throws DaoException {
		startTransaction();
		try {
			MethodicsHeader methodics = new MethodicsHeader(sourceNumber, getCodeMethodics(), getNuController().findNatureUser(userId));
			methodics.setSourceName(sourceName);
			// The new calculation number is one past the highest for this user, method code and
			// source: existing numbers 1, 2 and 4 give 5, and no headers give 1 because
			// getMaxNumber turns the null maximum into 0.
			int num = getMaxNumber(getCodeMethodics(), userId, sourceNumber) + 1;
			methodics.setCalcNumber(num);
			getEntityManager().persist(methodics);
			commit();
			return methodics;
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	private int getMaxNumber(int codeMethodics, String userId, int sourceNumber) {
		Integer num = (Integer) getEntityManager().createQuery("select max(p.calcNumber) from MethodicsHeader p where p.natureUserId=? and p.code=? and p.sourceNumber=?").
				setParameter(1, userId).
				setParameter(2, codeMethodics).
				setParameter(3, sourceNumber).getSingleResult();
		return num == null ? 0 : num;
	}

	@SuppressWarnings("unchecked")
	public IMethodicsHeader findMethodicsHeader(long id) throws DaoException {
		MethodicsHeader header = getEntityManager().find(MethodicsHeader.class, id);
		try {
			header.setNatureUser(getNuController().findNatureUser(header.getNatureUserId()));
			return header;
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<IMethodicsHeader> getHeadersList(String userid, int sourceNumber) throws DaoException {
		List<IMethodicsHeader> list = getEntityManager().createNamedQuery("methodics.listHeaders").
			setParameter(1, userid).setParameter(2, getCodeMethodics()).setParameter(3, sourceNumber).getResultList();
		NatureUser nu;
		try {
			nu = getNuController().findNatureUser(userid);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		// Each header receives the same NatureUser instance, which is looked up once even when the
		// query returned no headers.
		for (IMethodicsHeader o : list) {
			((MethodicsHeader) o).setNatureUser(nu);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<IMethodicsHeader> getHeadersList(String userid) throws DaoException {
		// Works like the source-specific overload but covers all sources of the user for this
		// method code, through the methodics.listHeadersByNu query.
		List<IMethodicsHeader> list = getEntityManager().createNamedQuery("methodics.listHeadersByNu").
			setParameter(1, userid).setParameter(2, getCodeMethodics()).getResultList();
		NatureUser nu;
		try {
			nu = getNuController().findNatureUser(userid);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		for (Object o : list) {
			((MethodicsHeader) o).setNatureUser(nu);
		}
		return list;
	}

	public void updateHeader(IMethodicsHeader header) throws DaoException {
		startTransaction();
		try {
			getEntityManager().merge(header);
			commit();
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	public void insertMethodics(IMethodics methodics) throws DaoException {
		startTransaction();
		try {
			getEntityManager().persist(methodics);
			// Runs after persist so the pollutant rows take the ID the data object carries at that
			// point; data and pollutants are committed together.
			insertPollutants(methodics);
			commit();
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	public void updateMethodics(IMethodics methodics) throws DaoException {
		// isNew decides between persist and merge; both paths end by inserting pollutant rows
		// built from methodics.getPollutants().
		if (methodics.isNew()) {
			insertMethodics(methodics);
		} else {
			update(methodics);
		}
	}

	protected void update(IMethodics methodics) throws DaoException {
		startTransaction();
		try {
			getEntityManager().merge(methodics);
			// Flushing before the pollutant query writes the merged data first, and
			// deletePollutants flushes its removals before insertPollutants persists rows with the
			// same ID and CODE keys, so old and new rows do not collide.
			getEntityManager().flush();
			deletePollutants(methodics);
			insertPollutants(methodics);
			commit();
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	public void deleteMethodics(IMethodics methodics) throws DaoException {
		getEntityManager().remove(methodics);
		deletePollutants(methodics);
	}

	@SuppressWarnings("unchecked")
	protected void deletePollutants(IMethodics methodics) {
		List<CalcPollutant> list = getEntityManager().createNamedQuery("methodics.listPollutants").
		  setParameter(1, methodics.getID()).getResultList();
		for (CalcPollutant poll: list) {
			getEntityManager().remove(poll);
		}
		getEntityManager().flush();
	}

	protected void insertPollutants(IMethodics methodics) {
		for (IPollutantAir poll: methodics.getPollutants()) {
			// Each pollutant becomes one row keyed by the data ID and its code; null emission
			// values are stored as 0 by CalcPollutant's setters.
			CalcPollutant calcPoll = new CalcPollutant(methodics.getID(), poll.getCode(), poll.getEmissionS(), poll.getEmissionY());
			getEntityManager().persist(calcPoll);
		}
	}

	public void deleteMethodics(long id) throws DaoException {
		startTransaction();
		try {
			// The subclass's data is looked up here; the header with the same id is removed
			// afterwards in the same transaction.
			IMethodics data = initData(id);
			if (!data.isNew()) {
				// remove needs a managed entity, so a data object not held by the entity manager
				// is merged first.
				deleteMethodics(getEntityManager().contains(data) ? data : getEntityManager().merge(data));
			}
			MethodicsHeader header = getEntityManager().find(MethodicsHeader.class, id);
			if (header != null) {
				getEntityManager().remove(header);
			}
			commit();
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public IMethodics findMethodics(long id) throws DaoException {
		IMethodics result = initData(id);
		if (!result.isNew()) {
			try {
				List<CalcPollutant> list = getEntityManager().createNamedQuery("methodics.listPollutants").setParameter(1, id).getResultList();
				// The in-memory list is cleared and replaced by the stored rows, each named
				// through the pollutant controller; new data is returned with its list untouched.
				result.getPollutants().clear();
				for (CalcPollutant poll: list) {
					poll.setName(getPollutantController().getName(poll.getCode())); 
					result.getPollutants().add(poll);
				}
			} catch (WeldalinException e) {
				throw new DaoException(e);
			} catch (ServiceLocatorException e) {
				throw new DaoException(e);
			}
		}
		return result;
	}
	
	protected abstract IMethodics initData(long id) throws DaoException;

	protected NatureUserController getNuController() throws ServiceLocatorException {
		if (natureUserController == null) {
			natureUserController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
		}
		return natureUserController;
	}

	protected PollutantsController getPollutantController() throws ServiceLocatorException {
		if (pollutantController == null) {
			pollutantController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantController; 
	}

	public InventoryController getInventoryController() {
		// Returns null when the lookup fails; the flag makes that result permanent for this bean
		// instance.
		if (!invenoryNotExists && inventoryController == null) {
			try {
				inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				invenoryNotExists = true;
				e.printStackTrace();
			}
		}
		return inventoryController;
	}

	@Override
	public IMethodics parseMethodics(String calcData) {
		return null;
	}
	
}
