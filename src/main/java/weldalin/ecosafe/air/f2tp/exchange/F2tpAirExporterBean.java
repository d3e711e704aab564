/*
 * Collects 2-tp (air) form records for export into the base exporter's data list, keyed by package
 * id. `load` clears that list and refreshes the file name from the task parameters. It then
 * fetches forms either for one nature user code or for a region list built from the region codes.
 * Each record passes through `addData`, which fills in a missing nature user, wraps the record in
 * a package and attaches its owners. The form controller is looked up lazily and kept in this
 * stateful bean.
 */
package weldalin.ecosafe.air.f2tp.exchange;

import weldalin.common.WeldalinException;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.f2tp.F2tpAirExporter;
import weldalin.ecosafe.air.f2tp.F2tpAirPackage;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.exports.AbstractExporter;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateful;

@Stateful
@Remote(F2tpAirExporter.class)
@Local(F2tpAirExporterLocal.class)
public class F2tpAirExporterBean extends AbstractExporter
implements F2tpAirExporter, F2tpAirExporterLocal {
	
	/**
	 * Cached form controller, which stays null if the lookup fails. `addData` reads this field
	 * directly, so `getDao` must have run first, as `load` does.
	 */
	private F2tpController dao;
	
	public F2tpAirExporterBean() {
		// Sets the inherited header to the 2-tp (air) package header.
		header = new F2tpAirPackageHeader();
	}

    private F2tpController getDao() {
    	if (dao == null) {
    		try {
    			dao = (F2tpController)ServiceLocatorFactory
    			  .getLocator().getService(F2tpController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
    	}
		return dao;
	}

	@SuppressWarnings("unused")
	public void load(TaskParams params, ProgressListener listener) throws WeldalinException {
		// Clearing first makes a repeated `load` replace earlier results instead of adding to
		// them.
		getDataList().clear();
		updateFileName(params);
		// With a nature user code, the query is narrowed to that user within the given region
		// codes. Without one, the codes are expanded into a region list, with child regions if the
		// parameters ask for them.
		if (params.getNuCode() != null) {
			for (F2tpDetails f2tp : getDao().getForm2tp(params.getYear(), params.getRegionCodes(), 
					params.getNuCode())) {
				addData(f2tp);
			}
		} else {
			RegionsList rl = getRegionController()
			  .createRegionList(params.getRegionCodes(), params.isIncludeChildReg());
			for (F2tpDetails f2tp : getDao().getForm2tp(params.getYear(), rl)) {
				addData(f2tp);
			}
		}
	}

	private void addData(F2tpDetails f2tp) throws WeldalinException {
		// A record that arrives without a nature user gets one looked up by its code, so
		// `addOwners` receives a user.
		if (f2tp.getNatureUser() == null) {
			f2tp.setNatureUser(dao.getNatureUserController().findNatureUser(f2tp.getNuCode()));
		}
		F2tpAirPackage pkg = new F2tpAirPackage(f2tp);
		addOwners(f2tp.getNatureUser(), pkg);
		// Stored under the package id, so the list holds one entry for each id.
		getDataList().put(pkg.getId(), pkg);
	}
}
