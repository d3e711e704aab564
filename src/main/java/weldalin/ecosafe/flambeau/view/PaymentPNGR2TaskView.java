/*
 * Creates a PaymentPNGR2Panel with the flambeau icon. Callers can set a temporary TaskParams
 * override, which getTaskParams prefers over the inherited parameters and createPanel clears once
 * the panel is built.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PaymentPNGR2TaskView extends AbstractTaskView {
	
	private TaskParams taskParams;

	@Override
	protected Icon createIcon() {
		return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/flambeau/resources/flambeau.gif"));
	}

	@Override
	protected Object createPanel() {
		PaymentPNGPanel panel = new PaymentPNGR2Panel(this);
		taskParams = null;
		return panel;
	}

	@Override
	public TaskParams getTaskParams() {
		return (taskParams == null ? super.getTaskParams() : taskParams);
	}
	
	@Override
	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
		// A period of zero or below is stored as 0 with an empty region code; for example, a
		// period of -1 becomes 0 and the region is dropped.
		if (this.taskParams != null && this.taskParams.getPeriod() <= 0) {
			this.taskParams = new TaskParams("", params.getYear(), 0, params.getNuCode());
		}
	}

}
