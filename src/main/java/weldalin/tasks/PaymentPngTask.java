/*
 * Makes the payment view a task allowed only when the shell has a nature user.
 */
package weldalin.tasks;

import weldalin.ecosafe.flambeau.view.PaymentPNGTaskView;

public class PaymentPngTask extends PaymentPNGTaskView {
	
	@Override
	public boolean isAllowed() {
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}
}
