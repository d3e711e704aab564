/*
 * A Swing panel for editing the work modes of one emission unit. A toolbar and a read-only header
 * naming the source and the unit sit at the top, and a vertical split holds the work-mode table
 * above a pollutant panel. The table model reads and writes the unit's own work-mode list, so
 * adding, copying, deleting or editing a cell changes that list in place, marks the unit, the
 * source and the inventory dirty, and then reselects a row. Components are built lazily by their
 * getters, and the constructor builds all of them before `setCloseAction` or `updateActions` read
 * the `toolBar` and `pollPanel` fields directly.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.WorkMode;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class WorkModePanel extends TaskPanel {

	private static final long serialVersionUID = -6495912359710206704L;
	
	private static final String WORKMODE_PANEL_DIVIDER = "WorkModePanel.divider";
	
	/**
	 * Preferred widths, names and tooltips are parallel arrays indexed by the model's column
	 * constants, so each must keep six entries in that order.
	 */
	private final int[] COLUMN_WIDTHS = new int[] {
			80,300,  100, 100, 100, 100
	};
	private final String[] COLUMN_NAMES = new String[] {
			"№ режима", "Режим ИВ","Время начала", "Время окончания", "Время, мин/сут", "Время, сут/год"
	};

	private final String[] COLUMN_HITS = new String[] {
			"Номер режима",
			"Наименование режима работы источника выделения",
			"Время начала стадии",
			"Время окончания стадии",
			"Продолжительность стадии, мин/сутки",
			"Время работы источника выделения по данному режиму, сут/год"
	};

	private EmissionUnit eu;
	private JPanel topPanel;
	private ToolBar toolBar;
	private JSplitPane jSplitPane;
	private JPanel emissionsPanel;
	private Action copyAction;
	private Action delAction;
	private Action addAction;
	private EmissionUnitPollutantPanel pollPanel;
	private Inventory inventory;
	private WorkMode currentWorkMode;
	private JSortedTable workModeTable;
	private WorkModeModel sourcesModel;
	/**
	 * Set to true only when the pollutant panel reports a dirty event; nothing in this class
	 * resets it.
	 */
	private boolean pollutantDirty;
	private EmissionSource es;
	private InventoryController controller;

	
	public WorkModePanel(TaskView taskView, InventoryController controller, Inventory inventory, EmissionSource es, EmissionUnit eu) {
		super(taskView);
		this.controller = controller;
		this.eu = eu; this.es = es; this.inventory = inventory;
		initialize();
	}

	private Inventory getInventory() {
		return inventory;
	}

	private EmissionSource getSource() {
		return es;
	}

	public String getTitle() {
		return "Режимы работы";
	}
	
	private InventoryController getInventoryController() {
		return controller;
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		
		add(getTopPanel(), BorderLayout.NORTH);
		add(getJSplitPane(), BorderLayout.CENTER);
		
		// Restores the divider saved by `saveProperties`, falling back to the 300 pixels set in
		// `getJSplitPane` when no value is stored.
		int i = getTaskView().getTaskShell().getProperty(WORKMODE_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
		getJSplitPane().setDividerLocation(i);
		
		// Selecting row 0 only when the list is non-empty avoids selecting a row that does not
		// exist.
		if (eu.getWorkModes().size()>0)
			getWorkModeTable().changeSelection(0, 0, false, false);
		
		updateActions();
	}

	public boolean isPollutantDirty() {
		return pollutantDirty;
	}

	public void saveProperties() {
		super.saveProperties();
		getTaskView().getTaskShell().setProperty(WORKMODE_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
	}

	JPanel getTopPanel () {
		if (topPanel==null) {
			topPanel = new JPanel(new BorderLayout());
			
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(15), BorderLayout.CENTER);
			topPanel.add(createInfoSourcePanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	JToolBar getToolBar() {
		if (toolBar==null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.setFloatable(false);
			// The add, copy and delete buttons and the calculate button appear only in editable
			// mode; otherwise the toolbar stays empty until a close action is added.
			if (isEditable()) {
				toolBar.add(getAddAction());
				toolBar.add(getCopyAction());
				toolBar.add(getDelAction());
				toolBar.addSeparator();
				
				toolBar.add(getPollPanel().getCalcButton());
			}
		}
		return toolBar;
	}
	
	@Override
	public void setCloseAction(Action action) {
		toolBar.addSeparator();
		// Writes to the `toolBar` field directly, which the constructor has already built through
		// `getTopPanel`.
		JButton button = toolBar.add(action);
		button.setIcon(EcoResources.getInstance().getIcon("back.png")); 
		
		super.setCloseAction(action);
	}

	public Action getAddAction() {
		if (addAction==null) {
			addAction = new InventoryBaseAction("add_emission") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					addWorkMode();
				}
			};
		}
		return addAction;
	}
	
	public Action getDelAction() {
		if (delAction==null) {
			delAction = new InventoryBaseAction("del_emission") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The work mode is removed only when the user answers Yes.
					if (JOptionPane.showConfirmDialog(WorkModePanel.this, "Удалить источник ?", "Удаление", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
						delWorkMode();
				}
			};
		}
		return delAction;
	}
	
	public Action getCopyAction() {
		if (copyAction==null) {
			copyAction = new InventoryBaseAction("copy_emission") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					copyWorkMode();
				}
			};
		}
		return copyAction;
	}
	
	protected void delWorkMode () {
		int row = getWorkModeTable().getSelectedRow();
		if (row>=0 && row<eu.getWorkModes().size()) {
			eu.getWorkModes().remove(row);eu.setDirty(); es.setDirty();getInventory().setDirty();
			getWorkModeTable().clearSelection();
			// Moves the selection to the row above the deleted one, or keeps row 0. Deleting row 3
			// of 5 selects row 2, deleting row 0 of 3 selects the mode that moved up into row 0,
			// and deleting the only mode leaves row -1.
			if (row>0)
				row--;
			if (row>=eu.getWorkModes().size())
				row=eu.getWorkModes().size()-1;
			
			updateWorkModeTable(row);
		}
	}

	void addWorkMode() {
		// The new mode is numbered one past the current count, so with 3 modes it gets number 4, a
		// blank name and zero times. It is appended, and the last row is selected.
		WorkMode wm=new WorkMode(eu.getWorkModes().size()+1, eu, "", 0, 0, 0);
		eu.getWorkModes().add(wm);
		eu.setDirty();es.setDirty();getInventory().setDirty();
		int row=eu.getWorkModes().size()-1;
		
		updateWorkModeTable(row);
	}

	void copyWorkMode() {
		int row = getWorkModeTable().getSelectedRow();
		if (row>=0 && row<eu.getWorkModes().size()) {		
			WorkMode oldWM = eu.getWorkModes().get(row);
			// The clone is appended at the end of the list rather than next to the original, and
			// the selection then jumps to it.
			WorkMode wm = oldWM.clone();
			
			eu.getWorkModes().add(wm);
			eu.setDirty();es.setDirty();getInventory().setDirty();

			row=eu.getWorkModes().size()-1;
			updateWorkModeTable(row);
		}
	}

	private void updateWorkModeTable(int row) {
		// Keeps the current column while the row changes. The list edits above fire no table-model
		// event, so the table is revalidated and repainted before the new row is selected.
		int column = getWorkModeTable().getSelectedColumn();
		
		getWorkModeTable().clearSelection();
		getWorkModeTable().revalidate();
		getWorkModeTable().repaint();
		getWorkModeTable().changeSelection(row, column, false, false);
	}



	protected JPanel createInfoSourcePanel() {

		GridBagLayout gbl = new GridBagLayout();
		// Five grid columns: caption, source number, source name, caption, unit text. Only the
		// last field has weights, so it takes the spare width, less its right inset of 100.
		gbl.columnWidths = new int[] {80, 60, 200, 80, 200}; // Добавляем начальные значения ширины колонок
		
		JPanel result = new JPanel(gbl);
		result.setFont(getFont());
		result.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 8, 4, 0);
		JLabel caption = new JLabel("Источник выброса №");
		result.add(caption, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 0);
		c.gridx = 1;
		JTextField tf = new JTextField(es.getNumber()+"");
		tf.setEditable(false);
		tf.setHorizontalAlignment(JLabel.RIGHT);
		result.add(tf, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(4, 4, 4, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		tf = new JTextField(es.getName());
		tf.setEditable(false);
		result.add(tf, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 8, 4, 0);
		c.gridx = 3;
		caption = new JLabel("Источник выделения:");
		result.add(caption, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 100);
		c.gridx = 4;
		c.weighty=0.1;
		c.weightx=0.1;
		// Shows the unit through its `toString`.
		tf = new JTextField(eu+"");
		tf.setEditable(false);
		result.add(tf, c);
		
		return result; 
	}
	
	private JSplitPane getJSplitPane() {
		if (jSplitPane==null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			jSplitPane.setDividerLocation(300);
		
			jSplitPane.setTopComponent(getEmissionsPanel());
			jSplitPane.setBottomComponent(getPollPanel());
		}

		return jSplitPane;
	}
	
	private JPanel getEmissionsPanel() {
		if (emissionsPanel==null) {
			emissionsPanel = new JPanel ();
			emissionsPanel.setLayout(new BorderLayout());
			
			emissionsPanel.add(new JScrollPane(getWorkModeTable()), BorderLayout.CENTER);
		}

		return emissionsPanel;
	}
	
	private void updateActions() {
		WorkMode em = getCurrentWorkMode();

		if (isEditable()) {
			getDelAction().setEnabled(em!=null);
			getCopyAction().setEnabled(em!=null);
		}
		
		// Uses the field directly; `getJSplitPane` in `initialize` creates the pollutant panel
		// before this first call.
		pollPanel.update();
	}

	private EmissionUnitPollutantPanel getPollPanel() {
		if (pollPanel==null) {
			// The pollutant panel shares this panel's controller, inventory, source and editable
			// flag. Registering this panel as a listener routes its dirty events into
			// `changeDirty`.
			pollPanel = new EmissionUnitPollutantPanel(getTaskView(), getInventoryController(), inventory, es, isEditable());
			pollPanel.addDirtyListener(this);
		}
		
		return pollPanel;
	}

	private WorkMode getCurrentWorkMode() {
		return currentWorkMode;
	}

	JTable getWorkModeTable() {
		if (workModeTable==null) {
			workModeTable = new JSortedTable(getWorkModeModel()) {
				private static final long serialVersionUID = 1L;

				public void removeEditor() {
					// Repaints after an edit ends or is cancelled, so the cell is drawn again from
					// the model.
					super.removeEditor();
					repaint();
				}
			};

			workModeTable.setColumnToolTips(COLUMN_HITS);
			workModeTable.setPreferredColumnWidths(COLUMN_WIDTHS);
			workModeTable.setColumnSelectionAllowed(true);
			
			if (isEditable()) {
				// The casts throw `ClassCastException` unless the model class implements these
				// listener interfaces.
				workModeTable.addKeyListener((KeyListener)getWorkModeModel());
				workModeTable.getSelectionModel().addListSelectionListener((ListSelectionListener)getWorkModeModel());
				
				workModeTable.addAction(getAddAction());
				workModeTable.addAction(getDelAction());
			}

			workModeTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							selectedChange();
						}
					});
		}

		return workModeTable;
	}

	public void changeDirty(DirtyEvent e) {
		super.changeDirty(e);
		
		// Only a dirty event propagates. The flag goes to the inventory, the source and the unit,
		// and a clean event clears nothing here.
		if (e.getDirty()) {
			getInventory().setDirty();
			getSource().setDirty();
			eu.setDirty();
			this.pollutantDirty=true;
		}
	}

	private void selectedChange() {
	}

	private WorkMode getSelectedUnit() {
		int row = getWorkModeTable().getSelectedRow();
		// Returns null when nothing is selected or when the selected row lies past the list.
		if (row>=0 && row < eu.getWorkModes().size())
			return eu.getWorkModes().get(row);
		else
			return null;
	}

	private TableModel getWorkModeModel() {
		if (sourcesModel==null)
			sourcesModel= new WorkModeModel();
		
		return sourcesModel;
	}

	/**
	 * Rows are the unit's own `WorkMode` objects, so cell edits change the inventory data
	 * directly.
	 */
	private class WorkModeModel extends AbstractSortedModel<WorkMode> {

		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_START_TIME = 2;
		private static final int COLUMN_END_TIME = 3;
		private static final int COLUMN_MINUTE = 4;
		private static final int COLUMN_DAYS = 5;
		
		private static final int COLUMNS_COUNT = 6;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Object result = null;

			WorkMode ss = getList().get(rowIndex);

			// A row may hold null, the placeholder that `setValueAt` replaces, and that row shows
			// as empty cells.
			if (ss != null) {
				int sh=0,sm=0, eh=0, em=0;
				
				switch (columnIndex) {
				case COLUMN_NUM:
					result = ss.getNumber();
					break;
				case COLUMN_NAME:
					result = ss.getName();
					break;
				case COLUMN_START_TIME:
					// Times are stored as seconds since midnight and shown as hours and minutes,
					// with seconds dropped. For example, 30600 gives 8 hours and (30600 % 3600) /
					// 60 = 30 minutes, shown as "08:30".
					sh = ss.getStartTime()/3600;
					sm = (ss.getStartTime()%3600)/60;

	 				String time = String.format("%02d:%02d", sh, sm);
					result = time;
					
					break;
				case COLUMN_END_TIME:
					eh = ss.getEndTime()/3600;
					em = (ss.getEndTime()%3600)/60;
					
	 				time = String.format("%02d:%02d", eh, em);
					result = time;
					
					break;
				case COLUMN_MINUTE:
					// This column is read-only (see `isCellEditable`) and shows the value returned
					// by `getTimeOfDay`.
					result = ss.getTimeOfDay();
					break;
				case COLUMN_DAYS:
					result = ss.getDayOfYear();
					break;
				}
			}

			return result;
		}

		public Class<?> getColumnClass(int columnIndex) {
			// The number, minutes and days columns are typed Integer, and the two times are
			// preformatted strings. The casts in `setValueAt` depend on these types.
			switch (columnIndex) {
			case COLUMN_NUM:
			case COLUMN_MINUTE:
			case COLUMN_DAYS:
				return Integer.class;
			case COLUMN_START_TIME:
			case COLUMN_END_TIME:
				return String.class;
			default:
				return String.class;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// In editable mode every column except minutes-per-day can be edited.
			if (isEditable() && columnIndex!=COLUMN_MINUTE)
				return true;
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			WorkMode wm = getList().get(rowIndex);

			// When the edited row is the model's new-row placeholder holding null, a blank
			// `WorkMode` takes its place at the same index before the value is applied.
			if (wm == null && rowIndex == getNewRow()) {
				wm = new WorkMode(eu.getWorkModes().size()+1, eu, "", 0, 0, 0);
				getList().remove(rowIndex);
				getList().add(rowIndex, wm);
				resetNewRow();
				selectedChange();
			}

			if (wm != null) {
				switch (columnIndex) {
				case COLUMN_NUM:
					wm.setNumber((Integer)aValue);
					
					break;
				case COLUMN_NAME:
					wm.setName((String)aValue);
					
					break;
				case COLUMN_START_TIME:
					
					// A start later than the end pulls the end up to it. With the end at 08:00,
					// setting the start to 09:15 sets both to 09:15.
					wm.setStartTime(parseTime((String)aValue));
					
					if (wm.getEndTime()<wm.getStartTime())
						wm.setEndTime(wm.getStartTime());
					
					break;
				case COLUMN_END_TIME:
					
					wm.setEndTime(parseTime((String)aValue));

					// An end earlier than the start pulls the start down to it, keeping start <=
					// end.
					if (wm.getEndTime()<wm.getStartTime())
						wm.setStartTime(wm.getEndTime());
					
					break;
				case COLUMN_DAYS:
					
					int d = (Integer)aValue;
					
					// The day count is capped at the length of the inventory year: 366 for a leap
					// year, and 365 for other years or when the year is not positive. Entering 400
					// in a leap year stores 366. Values below zero are not clamped.
					int m = 365;
					if (getInventory().getYear()>0) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, getInventory().getYear());
						
						m = c.getActualMaximum(Calendar.DAY_OF_YEAR);
					}
					
					if (d>m)
						d=m;
					
					wm.setDayOfYear(d);
				}

				// Runs after any handled column, and for columns with no case as well. It flags
				// all three levels dirty, refreshes the actions and repaints the table.
				eu.setDirty();
				getSource().setDirty();
				getInventory().setDirty();
				
				updateActions ();
				getWorkModeTable().repaint();
			}
		}
	

		public List<WorkMode> getList() {
			return eu.getWorkModes();
		}

		protected JTable getTable() {
			return workModeTable;
		}
	}
	
	// Parses a time such as "HH:MM" into seconds since midnight
	public int parseTime (String value) {
		// Reads the first run of digits as hours, skips any non-digits, and reads the next run of
		// digits as minutes; anything after that is ignored. "8.5" gives 8*3600 + 5*60 = 29100,
		// "12" gives 43200, ":30" gives 1800 because the empty hour run counts as 0, and null or
		// "" gives 0. Values are not range-checked, so "25:99" gives 95940, and a digit run too
		// long for an int makes `parseInt` throw `NumberFormatException`.
		if (value !=null) {
			int i=0;
			String hs="";
			while (i<value.length() && value.charAt(i)>='0' && value.charAt(i)<='9')
				hs+=value.charAt(i++);
			
			while (i<value.length() && !(value.charAt(i)>='0' && value.charAt(i)<='9'))
				i++;

			String ms="";
			while (i<value.length() && value.charAt(i)>='0' && value.charAt(i)<='9')
				ms+=value.charAt(i++);

			int h=0;
			if (hs.length()>0) h = Integer.parseInt(hs);
			
			int m=0;
			if (ms.length()>0) m = Integer.parseInt(ms);
			
			return h*3600+m*60;
		}
		
		return 0;
	}
}
