/*
 * Allows the R2 payment task only when the shell has a nature user and program kind is 1.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.ecosafe.flambeau.view.PaymentPNGR2TaskView;

public class PaymentPngR2Task extends PaymentPNGR2TaskView {
	@Override
	public boolean isAllowed() {
		if (getTaskShell().getNatureUser() != null
				&& TaskParams.KIND_PROG == 1)
			return true;
		return false;
	}
}
