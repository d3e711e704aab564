/*
 * Wraps the calculation panel supplied by a PNGCalc task, placing it in the center of a border
 * layout, with two empty panels sized 32 pixels high added at the top. getMetodics reads the
 * methodics from that calculation panel.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.hotbedgas.PNGCalc;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class MetPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private PNGCalc task;
	private JPanel tabPanel;
	private JPanel toolPanel;
	private MethodicsTaskPanel taskPanel;
	public MetPanel(PNGCalc metTask) {
		super(new BorderLayout());
		task = metTask;
		initialize();
	}
	private void initialize() {
		setSize(300, 400);
		add(getTabPanel(), BorderLayout.NORTH);
		add(getToolPanel(), BorderLayout.NORTH);
		add(getMetPanel(), BorderLayout.CENTER);
		revalidate();
	}
	private Component getMetPanel() {
		// Calling this fetches the panel from the task again. It is called only from initialize,
		// so taskPanel is fixed at construction.
		taskPanel = task.getCalcPanel();
		return taskPanel;
	}
	public IMethodics getMetodics() {
		// taskPanel is set in the constructor, so this works right after construction.
		return taskPanel.getMethodics();
	}
	private JPanel getToolPanel() {
		if (toolPanel == null) {
			toolPanel = new JPanel();
			toolPanel.setSize(0, 32);
		}
		return toolPanel;
	}
	private JPanel getTabPanel() {
		if (tabPanel == null) {
			tabPanel = new JPanel();
			tabPanel.setSize(0, 32);
		}
		return tabPanel;
	}
	public PNGCalc getTask() {
		return task;
	}
	public void setTask(PNGCalc task) {
		// This replaces only the stored task. The shown panel and getMetodics keep using the panel
		// taken from the earlier task.
		this.task = task;
	}
}
