/*
 * A stateful importer for hotbed gas data built on ImporterBean. It gives the base class the
 * nature user and hotbed gas controller names and the kind string "HotbedGas". It matches incoming
 * items to stored ones: a HotbedGas by nature user code, year and region, and a NatureUser by id.
 * importData passes this importer itself, with the listener, to HotbedGasController.importData.
 * Both controllers are looked up lazily and kept in fields for the life of the bean.
 */
package weldalin.ecosafe.hotbedgas.request;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ImportException;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.hotbedgas.HotbedGasImporter;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(HotbedGasImporter.class)
@Stateful
public class HotbedGasImporterBean extends ImporterBean implements HotbedGasImporter {

	private HotbedGasController controller;
	NatureUserControllerLocal nuController;
	
	/**
	 * The base class reads these names through getControllerNames; the nature user controller is
	 * listed before the hotbed gas controller.
	 */
	private String[] controllerNames = {
			NatureUserController.class.getName(),
			HotbedGasController.class.getName()
	};
	
	
	@Override
	protected String[] getControllerNames() {
		return controllerNames;
	}

	HotbedGasController getController() {
		if (controller == null) {
			try {
				// A lookup failure is only printed and leaves the field null, so the next call
				// tries again.
				controller = (HotbedGasController) ServiceLocatorFactory.getLocator().getService(HotbedGasController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return controller;
	}

	
	public void importData(ProgressListener listener) throws ImportException {
		// Hands over this importer, so the controller reads the import data from the state this
		// stateful bean holds.
		getController().importData(this, listener);
	}
	
	@Override
	protected Object findOldObject(Object item) throws ImportException {
		try {
			if (item instanceof HotbedGas) {
				HotbedGas hg = (HotbedGas) item;
				HotbedGas old = getController().loadHotbedGas(hg.getNuCode(), hg.getYear(), hg.getRegion()); 
				// A stored record that exists but is empty is reported as null, exactly as when
				// nothing is found.
				return (old == null || old.isEmpty()) ? null : old;
			} else if (item instanceof NatureUser) {
				NatureUser nu = (NatureUser) item;
				return getNatureUserController().findNatureUser(nu.getId());
			} else {
				// Any other item type never has a stored counterpart.
				return null;
			}
		} catch (DaoException e) {
			// DAO failures from either lookup reach the caller as ImportException.
			throw new ImportException(e);
		}
	}

	private NatureUserController getNatureUserController() {
		if (nuController == null) {
			try {
				nuController = (NatureUserControllerLocal) ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}
	@Override
	protected String getKind() {
		// The kind string names the data this importer handles, matching the "HotbedGas" wording
		// of the task beans.
		return "HotbedGas";
	}

	
}
