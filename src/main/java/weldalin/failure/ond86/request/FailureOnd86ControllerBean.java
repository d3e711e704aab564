/*
 * Stateless remote EJB that supplies the map controller behaviour for the OND-86 failure kind.
 * When a calculation variant is deleted, it first removes that variant's failure inventory,
 * sources and pollutants through the inventory controller, and only then removes the variant
 * itself.
 */
package weldalin.failure.ond86.request;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.failure.ond86.FailureInventoryController;
import weldalin.failure.ond86.FailureOnd86Controller;
import weldalin.map.CalcVariant;
import weldalin.map.air.request.MapControllerBean;
import weldalin.map.dao.MapControllerDAO;

import and.dbcomp.dao.DaoException;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Реализация FailureOnd86Controller
 */

@Stateless
@Remote(FailureOnd86Controller.class)
public class FailureOnd86ControllerBean extends MapControllerBean implements FailureOnd86Controller {

	private FailureInventoryController ic;

	@Override
	protected int getKind() {
		return MapControllerDAO.FAILURE_OND86_KIND;
	}

	@Override
	public void deleteVariant(CalcVariant cv) throws DaoException {
		try {
			// Inventory data keyed by the variant ID goes first; if the locator fails, the error
			// is wrapped as a DaoException and the variant is left in place.
			getInventoryController().delete(cv.getId());
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		getDAO().deleteVariant(cv);
	}

	public FailureInventoryController getInventoryController()
			throws ServiceLocatorException {
		// Looked up once and then cached in this bean instance.
		if (ic == null) {
			ic = (FailureInventoryController) ServiceLocatorFactory.getLocator()
					.getService(FailureInventoryController.class.getName());
		}
		return ic;
	}

}
