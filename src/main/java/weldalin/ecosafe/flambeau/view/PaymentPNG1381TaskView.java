/*
 * Task view that opens a PaymentPNG1381Panel and keeps its own task parameters, which override the
 * shell's once setTaskParams is called. Creating the panel clears that override.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PaymentPNG1381TaskView extends AbstractTaskView {

	private TaskParams taskParams;

	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/flambeau/resources/flambeau.gif"));
	}

	@Override
	protected Object createPanel() {
		PaymentPNG1381Panel panel = new PaymentPNG1381Panel(this);
		taskParams = null;
		return panel;
	}

	@Override
	public TaskParams getTaskParams() {
		return this.taskParams == null ? super.getTaskParams() : this.taskParams;
	}

	@Override
	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
		// Both a zero and a negative period are rebuilt as a new parameter set with period 0,
		// keeping the year and user code.
		if(params != null && params.getPeriod() <= 0) {
			this.taskParams = new TaskParams("", params.getYear(), 0, params.getNuCode() );
		}
	}
}
