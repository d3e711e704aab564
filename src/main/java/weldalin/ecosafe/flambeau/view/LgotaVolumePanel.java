/*
 * Panel with a toolbar holding save and close actions above a scrolling sorted table. Each part is
 * built by its own lazy getter. The constructor calls loadData first, then initialize, which puts
 * the toolbar in the north and the scroll pane in the centre.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;
import weldalin.common.view.ToolBar;

import and.swing.JSortedTable;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class LgotaVolumePanel extends JPanel {

	private TaskView taskView;
	private ToolBar toolBar;
	private EcosafeBaseAction closeAction;
	private EcosafeBaseAction saveAction;

	private JScrollPane tabScroll;
	private JSortedTable table;
	private LgotaTableModel tableModel;

	public LgotaVolumePanel(TaskView taskView) {
		this.taskView = taskView;
		loadData();
		initialize();
	}

	private void loadData() {
		
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		add(getToolBar(), BorderLayout.NORTH);
		add(getTableScroll(), BorderLayout.CENTER);
	}

	/**
	 * Each getter builds its component once and returns the same instance afterwards, so the
	 * scroll pane, table and model are created together on first use and shared from then on.
	 */
	private JScrollPane getTableScroll() {
		if (tabScroll == null) {
			tabScroll = new JScrollPane(getTable());
		}
		return tabScroll;
	}

	private JSortedTable getTable() {
		if (table == null) {
			table = new JSortedTable(getTableModel());
		}
		return table;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new LgotaTableModel();
		}
		return tableModel;
	}

	private ToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();

			// Save comes first, then a separator, then close.
			toolBar.add(getSaveAction());
			toolBar.addSeparator();
			toolBar.add(getCloseAction());
		}
		return toolBar;
	}

	private Action getCloseAction() {
		if (closeAction == null) {
			closeAction = new EcosafeBaseAction("close");
		}
		return closeAction;
	}

	private Action getSaveAction() {
		if (saveAction == null) {
			saveAction = new EcosafeBaseAction("save");
		}
		return saveAction;
	}

	
	private class LgotaTableModel extends DefaultTableModel {
		
	}
	
}
