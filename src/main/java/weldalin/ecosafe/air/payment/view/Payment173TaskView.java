/*
 * Picks the panel for the payment task. It opens a summing PaymentSum173TaskPanel when the region
 * code is shorter than four characters, no nature-user code is given, or that nature user has
 * children, and opens a single Payment173TaskPanel otherwise. The task is allowed only while the
 * shell has a current nature user.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Payment173TaskView extends AbstractTaskView {

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/payment/resources/payment.png"));
	}
	
	private TaskParams taskParams;
	
	protected Object createPanel()  {
		try {
			try {
				if (getTaskParams().getRegionCode().length() < 4 || getTaskParams().getNuCode() == null) {
					return new PaymentSum173TaskPanel(this);
				} else {
					if (getTaskShell().getNatureUserController().isExistsChilds(getTaskParams().getNuCode())) {
						return new PaymentSum173TaskPanel(this);
					} else {
						return new Payment173TaskPanel(this);
					}
				}
			} finally {
				// The override is cleared on every exit, including a thrown exception, so later
				// getTaskParams calls fall back to the inherited parameters.
				taskParams = null;
			}
		} catch(Exception e) {
			// Any failure, including a failed child lookup, is shown by the shell, and null is
			// returned instead of a panel.
			getTaskShell().showError(e);
		}
		return null;
	}
	
	public boolean isAllowed() throws WeldalinException {
		if (getTaskShell().getNatureUser() != null) return true;
		
		return false;
	}

	@Override
	public TaskParams getTaskParams() {
		return taskParams != null ? taskParams : super.getTaskParams(); 
	}

	@Override
	public void setTaskParams(TaskParams params) {
		taskParams = params;
	}

}
