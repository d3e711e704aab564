/*
 * Task class adding nothing to HotbedGasExportView; its constructor only calls super.
 */
package weldalin.tasks;

import weldalin.ecosafe.hotbedgas.view.HotbedGasExportView;

public class HotbedGasExportTask extends HotbedGasExportView {

	public HotbedGasExportTask() {
		super();
	}

}
