/*
 * Creates the PaymentPNG7Panel with the flambeau icon and keeps an optional TaskParams override
 * that getTaskParams prefers over the inherited parameters. The panel sets and clears this
 * override while it builds its tabs, and createPanel drops it once the panel exists.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PaymentPNG7TaskView extends AbstractTaskView {
	private TaskParams taskParams;
	
	@Override
	protected Icon createIcon() {
		return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/flambeau/resources/flambeau.gif"));
	}

	@Override
	protected Object createPanel() {
		PaymentPNG7Panel panel = new PaymentPNG7Panel(this);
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
		// A period of zero or below is stored as period 1 with an empty region code, the same
		// normalization PaymentPNG7Panel applies.
		if (params != null && params.getPeriod() <= 0) {
			this.taskParams = new TaskParams("", params.getYear(), 1, params.getNuCode());
		}
	}


}
