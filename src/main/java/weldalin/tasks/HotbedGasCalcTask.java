/*
 * Task class adding nothing to HotbedGasCalcView; its constructor only calls super.
 */
package weldalin.tasks;

import weldalin.ecosafe.hotbedgas.view.HotbedGasCalcView;

public class HotbedGasCalcTask extends HotbedGasCalcView {

	public HotbedGasCalcTask() {
		super();
	}

}
