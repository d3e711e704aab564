/*
 * Resolves its ExportableController services through the service locator by the names that a
 * subclass returns from getControllerNames.
 */
package weldalin.ecosafe.exports;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.exchange.ExportableController;

import java.util.ArrayList;
import java.util.List;

public abstract class ExporterBean extends AbstractExporter {
	private List<ExportableController> controllers;

	/*
	 * Service names of the controllers to look up; none by default.
	 */
	protected String[] getControllerNames() {
		return null;
	}

	protected List<ExportableController> getControllers() {
		// Built once and cached, even when empty. A name that fails lookup is printed and skipped,
		// and a null service is dropped, so later calls never retry missing controllers.
		if (controllers == null) {
			controllers = new ArrayList<>();
			if (getControllerNames() != null) {
				for (final String name : getControllerNames()) {
					try {
						ExportableController controller = (ExportableController) ServiceLocatorFactory.getLocator().getService(name);
						if (controller != null) {
							controllers.add(controller);
						}
					} catch (ServiceLocatorException e) {
						System.out.println("Controller - " + name + " not found");
					}
				}
			}
		}
		return controllers;
	}
}
