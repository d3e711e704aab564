/*
 * Makes the payment view a task allowed only when the shell has a nature user.
 */
package weldalin.tasks;

import weldalin.ecosafe.flambeau.view.PaymentPNG7TaskView;

public class PaymentPng7Task extends PaymentPNG7TaskView {
	@Override
	public boolean isAllowed() {
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}
}
