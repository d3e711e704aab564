/*
 * Builds export data for payments as one MainPackage per nature-user code, holding child packages
 * from two controllers. load clears the data list, updates the file name, then adds packages from
 * Flambeau7Controller and then from FlambeauDeclController. Each controller is looked up lazily
 * and cached in a field. A failed lookup is only printed, so the field stays null and the lookup
 * is tried again on the next call.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.MainPackage;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.exports.ExporterBean;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauPackageHeader;
import weldalin.ecosafe.flambeau.PaymentExporter;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.Collection;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(PaymentExporter.class)
@Stateful
public class PaymentExporterBean extends ExporterBean implements PaymentExporter {
	private Flambeau7Controller paymentController;
	private FlambeauDeclController paymentDeclController;
	private NatureUserController nuController;

	public PaymentExporterBean() {
		super();
		// The header inherited from ExporterBean is replaced with the flaring-payment header.
		header = new FlambeauPackageHeader();
	}

	/**
	 * Returns null if the lookup fails, in which case getChildPackages would fail when it calls
	 * the controller.
	 */
	private Flambeau7Controller getPaymentController() {
		if (paymentController == null) {
			try {
				paymentController = (Flambeau7Controller) ServiceLocatorFactory.getLocator().getService(
						Flambeau7Controller.class.getName());

			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return paymentController;
	}

	private FlambeauDeclController getPaymentDeclController() {
		if (paymentDeclController == null) {
			try {
				paymentDeclController = (FlambeauDeclController) ServiceLocatorFactory.getLocator().getService(
						FlambeauDeclController.class.getName());

			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return paymentDeclController;
	}

	private NatureUserController getNatureUserController() {
		if (nuController == null) {
			try {
				nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(
						NatureUserController.class.getName());

			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return nuController;
	}

	private void getChildPackages(Flambeau7Controller controller, TaskParams params) throws WeldalinException {
		Collection<ChildPackage<?>> list = controller.getExportPackages(params);
		for (ChildPackage<?> nupkg : list) {
			String nuCode = nupkg.getNuCode();
			// Packages are keyed by nature-user code, so children from both controllers for the
			// same user end up under one MainPackage.
			MainPackage pkg = (MainPackage) getDataList().get(nuCode);
			if (pkg == null) {
				// A code with no matching nature user gets no MainPackage, and its child package
				// is dropped.
				NatureUser nu = getNatureUserController().findNatureUser(nuCode);
				if (nu != null) {
					// The caption is the user's id and name separated by a space.
					pkg = new MainPackage(nu, nu.getId() + " " + nu.getName());
					addOwners(nu, pkg);
					getDataList().put(nuCode, pkg);
				}

			}
			if (pkg != null) {
				pkg.addChild(nupkg);
			}
		}
	}

	public void load(TaskParams params, ProgressListener progressListener) throws WeldalinException {

		// Clearing first keeps packages from an earlier load out of this export.
		getDataList().clear();
		updateFileName(params);
		// The regular payments are added before the declaration payments, so each MainPackage
		// lists its children in that order.
		getChildPackages(getPaymentController(), params);
		getChildPackages(getPaymentDeclController(), params);
	}

	protected boolean byQuarter() {
		return true;
	}

}
