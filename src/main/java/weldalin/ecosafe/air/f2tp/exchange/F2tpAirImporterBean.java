/*
 * Imports 2-tp (air) forms as a stateful remote importer built on the shared importer base. Both
 * `importData` variants pass this bean to the form controller's `importData`, one with a progress
 * listener and one with null. `findOldObject` looks up the stored counterpart of an incoming item:
 * forms by year, region and nature user code, and nature users by id. The form and nature user
 * controllers are looked up lazily and cached per bean instance.
 */
package weldalin.ecosafe.air.f2tp.exchange;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ImportException;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.f2tp.F2tpAirImporter;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Stateful
@Remote(F2tpAirImporter.class)
public class F2tpAirImporterBean extends ImporterBean implements F2tpAirImporter {

    /**
     * Lazily looked up form controller. If the lookup fails it stays null, and `getF2tpController`
     * returns null.
     */
    private F2tpController controller;
    
    /**
     * Package-private and typed as the local interface. It is filled by `getNatureUserController`.
     */
    NatureUserControllerLocal nuController;

    /**
     * Names of the nature user and form controllers, handed to the base through
     * `getControllerNames`.
     */
    private String[] controllerNames = {
            NatureUserController.class.getName(),
            F2tpController.class.getName() };

    protected String[] getControllerNames() {
        return controllerNames;
    }

    @Override
    public F2tpController getF2tpController() {
        if (controller == null) {
            try {
            	controller = (F2tpController)ServiceLocatorFactory
            	  .getLocator().getService(F2tpController.class.getName());
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
            }
        }
        return controller;
    }

    public void importData() throws ImportException {
    	// Behaves like `importData(listener)` called with a null listener.
    	getF2tpController().importData(this, null);
    }

	protected Object findOldObject(Object item) throws ImportException {
		try {
			if (item instanceof F2tpDetails) {
				F2tpDetails f2tp = (F2tpDetails)item;
				// An existing form is matched on three keys together: year, region and nature user
				// code.
				return getF2tpController().findForm2tp(f2tp.getYear(), f2tp.getRegion(), f2tp.getNuCode());
			} else if (item instanceof NatureUser) {
				NatureUser nu = (NatureUser)item;
				return getNatureUserController().findNatureUser(nu.getId());
			} else {
				// Items of any other type never match an existing object.
				return null;
			}
		} catch (WeldalinException e) {
			// Lookup failures are rewrapped so the method throws only `ImportException`.
			throw new ImportException(e);
		}
	}

    private NatureUserController getNatureUserController() {
        if (nuController == null) {
            try {
                // Fetched under the local interface's name but returned as `NatureUserController`.
                nuController = (NatureUserControllerLocal) ServiceLocatorFactory
                        .getLocator().getService(
                                NatureUserControllerLocal.class.getName());
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
            }
        }
        return nuController;
    }

	@Override
	protected String getKind() {
		// Same kind code that `F2tpAirPackageHeader` passes to its base header.
		return "Form2tpAir";
	}

	public void importData(ProgressListener listener) throws ImportException {
		getF2tpController().importData(this, listener);
	}
}
