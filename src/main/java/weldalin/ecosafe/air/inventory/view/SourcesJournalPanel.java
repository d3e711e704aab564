/*
 * Task panel laid out with a toolbar and info panel at the top and a status panel at the bottom,
 * each built once by a lazy getter the first time initialize asks for it. The toolbar's buttons
 * depend on the task view's controller. With no controller the toolbar stays empty; otherwise it
 * holds the link-shell button, plus the save action when the panel is editable.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.InventoryController;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SourcesJournalPanel extends TaskPanel {

	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private JPanel infoPanel;
	private JToolBar toolBar;
	private JPanel bottomPanel;

	public SourcesJournalPanel(TaskView taskView) {
		super(taskView);
		initialize();
	}

	private InventoryController getInventoryController() {
		// The task view's controller must be an InventoryController or null, or this cast fails.
		return (InventoryController) getTaskView().getController();
	}

	private void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getBottomPanel(), BorderLayout.SOUTH);
	}

	protected JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = createBottomPanel();
		}
		return bottomPanel;
	}

	protected JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel statusPanel = createStatusPanel();
		// Runs after the status panel exists; it is empty here, and a subclass can override it to
		// fill in a count.
		updateCountLabel();
		bottomPanel.add(statusPanel, BorderLayout.SOUTH);
		return bottomPanel;
	}

	protected void updateCountLabel() {

	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = createInfoPanel(3);
		}
		return infoPanel;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = createToolBar();
		}
		return toolBar;
	}

	protected JToolBar createToolBar() {
		JToolBar toolBar = new ToolBar();
		((ToolBar) toolBar).setTextVisible(true);
		toolBar.setFloatable(false);
		if (getInventoryController() != null) {
			toolBar.add(getLinkShellButton());
			toolBar.addSeparator();
			if (isEditable()) {
				toolBar.add(getSaveAction());
				toolBar.addSeparator();
			}
		}
		return toolBar;
	}
}
