/*
 * Task class adding nothing to HotbedGasSvodView; its constructor only calls super.
 */
package weldalin.tasks;

import weldalin.ecosafe.hotbedgas.view.HotbedGasSvodView;

public class HotbedGasSvodTask extends HotbedGasSvodView {

	public HotbedGasSvodTask() {
		super();
	}

}
