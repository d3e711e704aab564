/*
 * Chooses the panel for this payment task. It opens a summing PaymentSum173TaskPanel for a region
 * code shorter than four characters, a missing nature-user code, or a nature user with children,
 * and opens Payment173TaskPanel otherwise. Parameters from setTaskParams replace the inherited
 * ones for just the next createPanel call.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PaymentR1TaskView extends AbstractTaskView {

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
				// Runs whether a panel is returned or construction throws, so the one-shot
				// override never outlives this call.
				taskParams = null;
			}
		} catch(Exception e) {
			getTaskShell().showError(e);
		}
		return null;
	}
	
	public boolean isAllowed() throws WeldalinException {
		// No current nature user means the task is not allowed.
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
