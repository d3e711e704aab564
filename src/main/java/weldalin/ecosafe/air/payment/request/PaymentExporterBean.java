/*
 * Stateful remote exporter that gathers payment data into one main package per nature user before
 * export. load clears the inherited data map and the permission cache, then runs getChildPackages
 * twice, first over the payment controller and then over the declaration controller, so both sets
 * of child packages merge into the same per-user packages. Only after both passes does it attach
 * each collected permission to its owner's package. Controllers are looked up lazily and kept in
 * fields for the bean's lifetime.
 */
package weldalin.ecosafe.air.payment.request;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.MainPackage;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.Payment173Controller;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentExporter;
import weldalin.ecosafe.air.payment.PaymentPackageHeader;
import weldalin.ecosafe.air.permission.PermissionPackage;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.exports.ExporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;

import and.dbcomp.dao.DaoException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(PaymentExporter.class)
@Stateful
public class PaymentExporterBean extends ExporterBean implements PaymentExporter {
	private PaymentController paymentController; 
	private NatureUserController nuController;
	private Payment173Controller payment173Controller;
	private PaymentDeclController paymentDeclController;
	
	/**
	 * Cache keyed by permission id and refilled on each load, so a permission shared by several
	 * payments is not fetched again and is attached to its package only once.
	 */
	private Map<Long, PermissionShort> permissions;
	
	public PaymentExporterBean() {
		super();
		header = new PaymentPackageHeader();
	}
	
	/**
	 * On lookup failure the trace is printed and null is returned; the field stays null, so the
	 * next call tries the lookup again.
	 */
	private PaymentController getPaymentController() {
		if (paymentController == null) {
			try {
				paymentController = (PaymentController) ServiceLocatorFactory.getLocator().getService(PaymentController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return paymentController;
	}
	
	private Payment173Controller getPayment173Controller() {
		if (payment173Controller == null) {
			try {
				payment173Controller = (Payment173Controller) ServiceLocatorFactory.getLocator().getService(Payment173Controller.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return payment173Controller;
	}

	private PaymentDeclController getPaymentDeclController() {
		if (paymentDeclController == null) {
			try {
				paymentDeclController = (PaymentDeclController) ServiceLocatorFactory.getLocator().getService(PaymentDeclController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return paymentDeclController;
	}
	
	private NatureUserController getNatureUserController() {
		if (nuController == null) {
			try {
				// Looked up under the local interface name but stored in a field of the
				// NatureUserController type.
				nuController = (NatureUserControllerLocal) ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}

	@SuppressWarnings("unchecked")
	private void getChildPackages(PaymentController controller, 
								  TaskParams params) throws WeldalinException {
		// Each child package carries the nature user code that selects its main package in the
		// shared data map.
		Collection<ChildPackage<?>> list = controller.getExportPackages(params); 
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			ChildPackage<?> nupkg = (ChildPackage<?>) iterator.next();
			String nuCode = nupkg.getNuCode();
			MainPackage pkg = (MainPackage) getDataList().get(nuCode);
			// For the first child with a given code, the nature user is fetched and a main package
			// created and labelled with id and name, so id 17 and name Alpha give "17 Alpha".
			// Children whose user is not found are dropped.
			if (pkg == null) {
			    NatureUser nu = getNatureUserController().findNatureUser(nuCode);
				if (nu != null) {
			    	pkg = new MainPackage(nu, nu.getId()+" "+nu.getName());
			    	this.addOwners(nu, pkg);
			    	getDataList().put(nuCode, pkg);
				}
			}
			if (pkg != null) {
				pkg.addChild(nupkg);
				if (nupkg.get() instanceof Payment) {
					Payment p = (Payment) nupkg.get();
					long permId = p.getPermId();
					// A zero permId means the payment has no permission. Otherwise the permission
					// comes from the cache, then from the payment itself, then from the permission
					// controller, and DAO or lookup failures become WeldalinException.
					if (permId != 0) {
						PermissionShort perm = permissions.get(permId);
						if (perm == null) {
							perm = p.getPermission();
							if (perm == null) {
								try {
									perm = getPaymentController().getPermissionController().getPermission(permId);
								} catch (DaoException e) {
									throw new WeldalinException(e);
								} catch (ServiceLocatorException e) {
									throw new WeldalinException(e);
								}
							}
							// Cached under the id the permission reports. It is set on the payment
							// even when it is null.
							if (perm != null)
								permissions.put(perm.getId(), perm);
						}
						p.setPermission(perm);
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void load(TaskParams params, ProgressListener listener) throws WeldalinException {
		// Clearing here keeps packages from an earlier load on this stateful bean from mixing with
		// the new ones.
		getDataList().clear();
		
		updateFileName(params);
		if (permissions == null)
			permissions = new HashMap<Long, PermissionShort>();
		else
			permissions.clear();
		// The declaration controller is accepted where a PaymentController is expected, so it is
		// of that type. Both passes share the data map and the permission cache.
		getChildPackages(getPaymentController(), params);
		getChildPackages(getPaymentDeclController(), params);
		
		// Runs after both passes so each cached permission is added once. A permission whose
		// nature user has no main package is skipped.
		for (Iterator iterator = permissions.values().iterator(); iterator
				.hasNext();) {
			PermissionShort perm = (PermissionShort) iterator.next();
			String nuCode = perm.getNuCode();
			MainPackage pkg = (MainPackage) getDataList().get(nuCode);
			if (pkg != null)
				pkg.addChild(new PermissionPackage(perm));
		}
	}

	protected boolean byQuarter() {
		return true;
	}
}
