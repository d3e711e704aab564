/*
 * Task class adding nothing to HotbedGasView; its constructor only calls super.
 */
package weldalin.tasks;

import weldalin.ecosafe.hotbedgas.view.HotbedGasView;

public class HotbedGasTask extends HotbedGasView {

	public HotbedGasTask() {
		super();
	}

}
