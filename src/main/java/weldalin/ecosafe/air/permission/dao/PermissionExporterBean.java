/*
 * Gathers air-emission permission data into one export package per nature user. load clears the
 * inherited data map and groups permission packages under a MainPackage keyed by nature-user code,
 * creating that package with its owners the first time the code appears. It then attaches
 * inventory packages only to users already present, and adds norm and mismatch packages chosen by
 * the versions of each user's permissions. The three controllers are looked up lazily through the
 * service locator and cached in fields of this stateful bean.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.MainPackage;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormPackage;
import weldalin.ecosafe.air.inventory.NormSPData;
import weldalin.ecosafe.air.inventory.NormVsvData;
import weldalin.ecosafe.air.inventory.NotNormData;
import weldalin.ecosafe.air.inventory.NotNormPackage;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionExporter;
import weldalin.ecosafe.air.permission.PermissionPackageHeader;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.exports.ExporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(PermissionExporter.class)
@Stateful
public class PermissionExporterBean extends ExporterBean implements PermissionExporter {

	private PermissionController	permissionController;
	private NatureUserController	nuController;
	private InventoryController	inventoryController;

	@SuppressWarnings("unchecked")
	public PermissionExporterBean() {
		super();
		// Replaces the inherited header with a permission-specific one before any load runs.
		header = new PermissionPackageHeader();
	}

	/**
	 * @return the permissionController
	 */
	private PermissionController getPermissionController() {
		// On a lookup failure the stack trace is printed and the field stays null, so this call
		// returns null and the next call tries again; the two getters below behave the same way.
		if (permissionController == null) {
			try {
				permissionController = (PermissionController) ServiceLocatorFactory.getLocator().getService(
						PermissionController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return permissionController;
	}

	/**
	 * @return the inventoryController
	 */
	private InventoryController getInventoryController() {
		if (inventoryController == null) {
			try {
				inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(
						InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return inventoryController;
	}

	/**
	 * @return the nuController
	 */
	private NatureUserController getNatureUserController() {
		if (nuController == null) {
			try {
				// The local interface is looked up and stored in a NatureUserController field, so
				// that interface must extend NatureUserController for this assignment to compile.
				nuController = (NatureUserControllerLocal) ServiceLocatorFactory.getLocator().getService(
						NatureUserControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.ecosafe.exports.ExporterBean#load(weldalin.common.TaskParams,
	 * weldalin.common.view.ProgressListener)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void load(TaskParams params, ProgressListener listener) throws WeldalinException {
		// Clearing first keeps a repeated load on this stateful bean from merging with the
		// previous result.
		getDataList().clear();
		updateFileName(params);

		// --------- Permissions
		Collection<ChildPackage<?>> list = getPermissionController().getExportPackages(params);
		for (ChildPackage<?> nupkg : list) {
			String nuCode = nupkg.getNuCode();
			MainPackage pkg = (MainPackage) getDataList().get(nuCode);
			if (pkg == null) {
				NatureUser nu = getNatureUserController().findNatureUser(nuCode);
				// A permission package whose nature user cannot be found gets no MainPackage and
				// is dropped.
				if (nu != null) {
					// The label joins id and name with a space, e.g. id 12 and name "Plant" give
					// "12 Plant".
					pkg = new MainPackage(nu, nu.getId() + " " + nu.getName());
					addOwners(nu, pkg);
					getDataList().put(nuCode, pkg);
				}
			}

			if (pkg != null) {
				pkg.addChild(nupkg);
			}
		}

		// --------- Inventory
		TaskParams invParams = new TaskParams(params.getRegionCode(), 0, -1, params.getNuCode());
		Collection<ChildPackage<?>> invList = getInventoryController().getExportPackages(invParams);
		for (ChildPackage<?> nupkg : invList) {
			String nuCode = nupkg.getNuCode();
			MainPackage pkg = (MainPackage) getDataList().get(nuCode);
			// Inventory for a user with no permission package is skipped, because only the
			// permission pass creates MainPackages.
			if (pkg != null) {
				pkg.addChild(nupkg);
			}
		}

		// --------- Norms
		for (String nuCode : getDataList().keySet()) {

			try {
				MainPackage pkg = (MainPackage) getDataList().get(nuCode);
				boolean sp4 = false;
				boolean sp = false;
				// Version 2 sets sp and every other version sets sp4, so a user holding
				// permissions of mixed versions gets both flags.
				for (Iterator<?> iterator = pkg.getChildren().iterator(); iterator.hasNext();) {
					ExportInfo child = (ExportInfo) iterator.next();
					if (((ChildPackage<?>) child).get() instanceof PermissionShort) {
						int v = ((PermissionShort) ((ChildPackage<?>) child).get()).getVersion();
						if (v == 2)
							sp = true; // Permission PDV
						else
							sp4 = true; // Norms
						continue;
					}
				}

				// With both flags set, e.g. versions 2 and 3, this branch wins and only the SP4
				// list is added, but both mismatch blocks below still run.
				if (sp4) {
					// 1 - нормы выброса
					List normList = getInventoryController().getNormSP4List(nuCode, null);
					// An empty norm list adds no package.
					if (normList.size() > 0) {
						NormSPData normData = new NormSPData(nuCode);
						normData.setNormList(normList);
						@SuppressWarnings("unchecked")
						ChildPackage<?> nupkg = new NormPackage(nuCode, normData);
						pkg.addChild(nupkg);
					}
				} else if (sp) {
					// 1 - нормы ПДВ
					List normList = getInventoryController().getNormSPList(nuCode, null);
					if (normList.size() > 0) {
						NormSPData normData = new NormSPData(nuCode);
						normData.setNormList(normList);
						@SuppressWarnings("unchecked")
						ChildPackage<?> nupkg = new NormPackage(nuCode, normData);
						pkg.addChild(nupkg);
					}
				}

				// 2 - нормы вбр 0,1-0,2
				List normList = getInventoryController().getNormVsvList(nuCode, null);
				// These norms are added for every user that has a MainPackage, whatever the
				// permission versions.
				if (normList.size() > 0) {
					NormVsvData normData = new NormVsvData(nuCode);
					normData.setNormList(normList);
					@SuppressWarnings("unchecked")
					ChildPackage<?> nupkg = new NormPackage(nuCode, normData);
					pkg.addChild(nupkg);
				}

				// 4 - несостыковки нормы
				if (sp4) {
					// Mismatch rows are filtered by the region of the original request, not by the
					// rewritten inventory parameters.
					List<NotNormData> notNormList = getInventoryController().getNotNormDataList(nuCode,
							params.getRegionCode());
					if (notNormList.size() > 0) {
						for (NotNormData data : notNormList) {
							ChildPackage<?> nupkg = new NotNormPackage(nuCode, data);
							pkg.addChild(nupkg);
						}
					}
				}

				// 5 - несостыковки ПДВ
				if (sp) {
					List<NotNormData> notNormList = getInventoryController().getNotNorm2DataList(nuCode,
							params.getRegionCode());
					if (notNormList.size() > 0) {
						for (NotNormData data : notNormList) {
							ChildPackage<?> nupkg = new NotNormPackage(nuCode, data);
							pkg.addChild(nupkg);
						}
					}
				}

			} catch (DaoException e) {
				// A DAO failure for one user aborts the whole load; packages already added stay in
				// the data map.
				throw new WeldalinException(e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see weldalin.ecosafe.exports.ExporterBean#byQuarter()
	 */
	@Override
	protected boolean byQuarter() {
		return true;
	}
}
