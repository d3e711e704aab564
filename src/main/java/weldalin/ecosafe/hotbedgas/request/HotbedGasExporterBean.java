/*
 * A stateful EJB that gathers HotbedGas records into export packages. load clears the previous
 * data and updates the file name from the task parameters. It then asks the local HotbedGas
 * controller for the records matching the nature user code, year, region codes and child-region
 * flag. Each record is wrapped in a HotbedGasPackage, its nature user is attached as owner, and
 * the package is stored under its id in the inherited data list.
 */
package weldalin.ecosafe.hotbedgas.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.exports.AbstractExporter;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasControllerLocal;
import weldalin.ecosafe.hotbedgas.HotbedGasExporter;
import weldalin.ecosafe.hotbedgas.HotbedGasPackage;
import weldalin.ecosafe.hotbedgas.HotbedGasPackageHeader;

import and.dbcomp.dao.DaoException;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(HotbedGasExporter.class)
@Stateful
public class HotbedGasExporterBean extends AbstractExporter implements HotbedGasExporter {

	private HotbedGasControllerLocal dao;

	public HotbedGasExporterBean() {
		super();
		// The header is set once, on the inherited field, when the bean is created.
		this.header = new HotbedGasPackageHeader();
	}

	private HotbedGasControllerLocal getDao() {
		if(dao == null) {
			try {
				// A lookup failure is only printed and leaves dao null, so the next call tries
				// again.
				dao = (HotbedGasControllerLocal) ServiceLocatorFactory.getLocator().getService(HotbedGasControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return dao;
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.exports.AbstractExporter#load(weldalin.common.TaskParams, weldalin.common.view.ProgressListener)
	 */
	@Override
	public void load(TaskParams params, ProgressListener listener) throws WeldalinException {
		// Clearing first means a second load on this stateful bean does not keep packages from an
		// earlier call.
		getDataList().clear();
		updateFileName(params);
		try {
			for(HotbedGas hg : getDao().getList(params.getNuCode(), params.getYear(), params.getRegionCodes(), params.isIncludeChildReg())) {
				addData(hg);
			}
		} catch (DaoException e) {
			// A DAO failure stops the load part way, leaving the packages added so far in the data
			// list.
			throw new WeldalinException(e);
		}
	}

	private void addData(HotbedGas hg) throws WeldalinException {
		HotbedGasPackage pkg = new HotbedGasPackage(hg);
		addOwners(hg.getNatureUser(), pkg);
		// Packages are keyed by id, so a later package with the same id replaces the earlier one.
		getDataList().put(pkg.getId(), pkg);
	}

}
