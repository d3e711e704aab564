/*
 * Task view whose icon is loaded from the export_task.gif resource and whose panel is a
 * DualTaskPanel built for this view, not an ExportPanel.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ExportTasks extends AbstractTaskView {
	//************************************************************
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/resources/export_task.gif"));
	}
	//************************************************************
	protected Object createPanel() {
		return new DualTaskPanel(this);
	}
	//************************************************************
}
