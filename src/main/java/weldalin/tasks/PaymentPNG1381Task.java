/*
 * Makes the 1381 payment view a task allowed only when the shell has a nature user.
 */
package weldalin.tasks;

import weldalin.ecosafe.flambeau.view.PaymentPNG1381TaskView;

public class PaymentPNG1381Task extends PaymentPNG1381TaskView {
	@Override
	public boolean isAllowed() {
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}
}
