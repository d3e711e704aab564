/*
 * Task class adding nothing to HotbedGasImportView; its constructor only calls super.
 */
package weldalin.tasks;

import weldalin.ecosafe.hotbedgas.view.HotbedGasImportView;

public class HotbedGasImportTask extends HotbedGasImportView {

	public HotbedGasImportTask() {
		super();
	}

}
