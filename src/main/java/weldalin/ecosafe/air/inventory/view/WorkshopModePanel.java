/*
 * Shows, edits, saves and prints the workshop mode list for the current task, with one table row
 * per workshop and four shift columns. The constructor loads the list from the controller, and the
 * table model reads that same list, so adding, deleting and editing rows change it in place. Each
 * change marks the panel dirty and enables save. Save hands the whole list back to the controller
 * and clears the flag. Add and delete appear only when the panel is editable.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.common.view.WorkshopDlg;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.WorkshopMode;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxExCellEditor;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class WorkshopModePanel extends TaskPanel {

	private static final long serialVersionUID = 1L;
	private InventoryController controller;
	
	private JPanel topPanel;
	private ToolBar toolBar;
	private Action addAction;
	private Action delAction;
	
	/**
	 * Returned by ModeModel as its row list, so changes here show in the table after a repaint and
	 * are what save sends to the controller.
	 */
	public List<WorkshopMode> workModes;
	private JTableExt modeTable;
	
	/**
	 * Set by any add, delete or cell edit and cleared by a successful save; the save action's
	 * enabled state mirrors it.
	 */
	private boolean dirty;
	private Action printAction;

	public WorkshopModePanel(TaskView taskView, InventoryController controller) {
		super(taskView);
		this.controller = controller;
		// If loading fails, the error is shown and initialize is skipped, so the panel gets no
		// toolbar or table.
		try {
			workModes = 
				controller.getWorkshopModes(getTaskParams());
			initialize();
		} catch (DaoException e) {
			showError(e);
		}
	}

	private void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);		
		add(new JScrollPane(getModeTable()), BorderLayout.CENTER);
		updateActions();
	}

	/**
	 * Delete is enabled only while a row is selected; with no selection getSelectedRow returns -1
	 * and the action is disabled.
	 */
	private void updateActions() {
		int row = getModeTable().getSelectedRow();
		if (row < 0 || row >= workModes.size()
		) getDelAction().setEnabled(false);
		else getDelAction().setEnabled(true);
	}

	private JTable getModeTable() {
		if (modeTable == null) {
			modeTable = new JTableExt(new ModeModel());
			// Five widths for the five columns: workshop name, then four shifts.
			modeTable.setPreferredColumnWidths(new int[]{200,60,60,60,60});
			modeTable.setColumnSelectionAllowed(true);
			if (isEditable()) {
				modeTable.addAction(getAddAction());
				modeTable.addAction(getDelAction());
			}

			// The editor's constructor queries the workshop list; if that fails the error is shown
			// and the table keeps its default editor for workshop cells.
			try {
				modeTable.setDefaultEditor(Workshop.class, new WorkshopEditor());
			} catch (Exception e) {
				showError(e);
			}
			// Selecting the first cell here lets updateActions in initialize start with delete
			// enabled.
			if (modeTable.getRowCount() > 0) modeTable.changeSelection(0, 0, false, false);
		}

		return modeTable;
	}

	private javax.swing.JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new javax.swing.JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(6), BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.setFloatable(false);
			toolBar.add(getSaveAction());
			if (isEditable()) {
				toolBar.add(getAddAction());
				toolBar.add(getDelAction());
			}
			toolBar.add(getPrintAction());
		}
		return toolBar;
	}

	public Action getAddAction() {
		if (addAction == null) {
			addAction = new EcosafeBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectWorkshop();
				}
			};
		}
		return addAction;
	}

	public Action getDelAction() {
		if (delAction == null) {
			delAction = new EcosafeBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					delMode();
				}
			};
		}
		return delAction;
	}
	
	public Action getPrintAction() {
		if (printAction == null) {
			printAction = new EcosafeBaseAction("print") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					printReport();
				}
			};
		}
		return printAction;
	}
	
	/**
	 * Removes the selected row after a yes/no confirmation, then repaints, since the model reads
	 * the list directly. If the last row went, selection moves to the new last row; for example,
	 * deleting index 4 of 5 rows leaves 4 rows and selects index 3.
	 */
	private void delMode() {
		int row = getModeTable().getSelectedRow();
		if (row >= 0 && row < getModeTable().getRowCount()) {
			if (JOptionPane.showConfirmDialog(this, 
					"Удалить цех?", 
					"Удаление", 
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				workModes.remove(row);
				
				getModeTable().revalidate();
				getModeTable().repaint();

				if (row >= getModeTable().getRowCount()) {
					row = getModeTable().getRowCount() - 1;
					getModeTable().changeSelection(row, 0, false, false);
				}
				setDirty();
				updateActions();
			}
		}
	}
	
	/**
	 * Opens the workshop dialog, owned by the enclosing frame or dialog, and appends a mode for
	 * the first selected workshop. A workshop already listed raises a UserException, which the
	 * catch below shows, leaving the list unchanged. Otherwise the new last row is selected and
	 * the panel is marked dirty.
	 */
	private void selectWorkshop() {
		Window window = SwingUtilities.getWindowAncestor(this);
		try {
			WorkshopDlg dlg;
			if (window instanceof Frame) {
				dlg = new WorkshopDlg((Frame) window, getNatureUser(), controller.getWorkshopController(), true);
			} else {
				dlg = new WorkshopDlg((Dialog) window, getNatureUser(), controller.getWorkshopController(), true);
			}
			dlg.setVisible(true);
			if (dlg.isOk()) {
				WorkshopMode wm = new WorkshopMode();
				wm.setWorkshop(dlg.getSelectedList().get(0));
				for (WorkshopMode w: workModes) {
					if (w.getWorkshop().equals(wm.getWorkshop())) {
						throw new UserException("Такой цех уже присутствует в списке.");
					}
				}
				workModes.add(wm);
				
				getModeTable().revalidate();
				getModeTable().repaint();
				
				int row = getModeTable().getRowCount()-1;
				getModeTable().changeSelection(row, 0, false, false);
					
				setDirty();
				updateActions();
			}
		} catch (Exception e) {
			showError(e);
		}
	}
	
	private void setDirty() {
		dirty = true;
		getSaveAction().setEnabled(dirty);
	}

	private void resetDirty() {
		dirty = false;
		getSaveAction().setEnabled(dirty);
	}
	
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean save() {
		try {
			controller.setWorkshopModes(getTaskParams(), workModes);
			resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}

	}
	
	/**
	 * Fills the classpath report template with two data sets: "modes" iterates the workshop list
	 * and "nu" holds the nature user. Inside a frame the report opens non-modally; otherwise it
	 * opens modal to the enclosing window. The finally block restores the cursor even when loading
	 * fails.
	 */
	protected void printReport() {
		waitCursor();
		try {
			URL url = getClass()
			.getResource("/weldalin/ecosafe/air/inventory/template/workshopmodes.jdbr");

			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			dataSetList.add(new IterableDataSet("modes", workModes));
			dataSetList.add(new ObjectDataSet("nu", getNatureUser()));

			Window window = SwingUtilities.getWindowAncestor(this);
			if (window instanceof Frame) {
				JDBReport.showReport(getTaskView().getTaskShell(), 
						url, 
						dataSetList, 
						null, true);
			} else {
				JDBReport.showModalReport(getTaskView().getTaskShell(), 
						window, 
						url, 
						dataSetList, 
						null, true);
			}

		} catch (LoadReportException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
		
	}
	
	//=================================================
	// Вспомогательные классы
	//=================================================

	private class ModeModel extends AbstractSortedModel<WorkshopMode> {

		private static final long serialVersionUID = 1L;
		/**
		 * Shift columns 1 to 4 map to indexes 0 to 3 of the mode array; for example, column 3
		 * reads and writes getModes()[2].
		 */
		private static final int COLUMN_WS = 0;
		private static final int COLUMN_TIME1 = 1;
		private static final int COLUMN_TIME2 = 2;
		private static final int COLUMN_TIME3 = 3;
		private static final int COLUMN_TIME4 = 4;
		private static final int COLUMNS_COUNT = 5;
		private final String[] COLUMN_NAMES = new String[] {
			"Наименование цеха", "1 смена", "2 смена", "3 смена", "4 смена"
		};
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			WorkshopMode wm = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_WS:
				return wm.getWorkshop();
			case COLUMN_TIME1:
				return wm.getModes()[0];
			case COLUMN_TIME2:
				return wm.getModes()[1];
			case COLUMN_TIME3:
				return wm.getModes()[2];
			case COLUMN_TIME4:
				return wm.getModes()[3];
			default:
				return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_WS:
				return Workshop.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every cell, the workshop column included, is editable exactly when the panel is.
			return isEditable();
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			WorkshopMode wm = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_WS:
				wm.setWorkshop((Workshop) aValue);
				break;
			case COLUMN_TIME1:
				wm.setMode(0, (String) aValue);
				break;
			case COLUMN_TIME2:
				wm.setMode(1, (String) aValue);
				break;
			case COLUMN_TIME3:
				wm.setMode(2, (String) aValue);
				break;
			case COLUMN_TIME4:
				wm.setMode(3, (String) aValue);
				break;
			}
			setDirty();
		}
		
		@Override
		public List<WorkshopMode> getList() {
			return workModes;
		}

	}

	/**
	 * Combo box editor for the workshop column, offering the workshops listed for the current
	 * nature user code.
	 */
	private class WorkshopEditor extends ComboBoxExCellEditor {

		private static final long serialVersionUID = 1L;

		/**
		 * Loads the choices once; a DaoException or ServiceLocatorException propagates to
		 * getModeTable, which shows it.
		 */
		public WorkshopEditor() throws DaoException, ServiceLocatorException {
			super(controller.getWorkshopController()
					.list(getTaskParams().getNuCode()),
					300);
		}

		/**
		 * Ignores the value passed by the table and uses the workshop of the row's WorkshopMode,
		 * taken from workModes by row index.
		 */
		public java.awt.Component getTableCellEditorComponent(
				JTable table, Object value, boolean isSelected, int row, int column) {
			
			WorkshopMode wm = workModes.get(row);
			value = wm.getWorkshop();
			Component comp = super.getTableCellEditorComponent(
					table, 
					value, 
					isSelected, 
					row, 
					column);
			
			return comp;			
		}

	}
	
}
