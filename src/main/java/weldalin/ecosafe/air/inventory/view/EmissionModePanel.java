/*
 * Builds a Swing panel for editing the emission modes of one emission source and, for the selected
 * mode, that mode's pollutant list. A top area holds the toolbar and read-only source details, and
 * a vertical split pane shows the mode table above the pollutant table. Selecting a mode row
 * stores it in currentMode through selectedChange, and the pollutant model reads its rows from
 * currentMode, so the lower table follows the upper selection. Edits write straight into the
 * source's own lists and then mark the source and the inventory dirty, most of them also setting
 * pollutantDirty. Editing tools, key handlers and editable cells exist only when isEditable()
 * holds.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionMode;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import lombok.SneakyThrows;

public class EmissionModePanel extends TaskPanel {
	private static final long serialVersionUID = -6495912359710206704L;
	/**
	 * Key under which the task shell stores the split pane divider position between sessions.
	 */
	private static final String EMISSIONMODE_PANEL_DIVIDER = "EmissionModePanel.divider";
	/**
	 * Preferred widths for the mode table, in the same order as the ModeModel column indices 0 to
	 * 5.
	 */
	private final int COLUMN_WIDTHS[] = {80, 300, 300, 100, 100, 100};
	/**
	 * Header texts indexed by the ModeModel column constants, so their order must match COLUMN_NUM
	 * through COLUMN_TEMP.
	 */
	private final String COLUMN_NAMES[] = {"№ режима", "Описание режима", "Время работы", "Скорость", "Объем", "Температура"};
	/**
	 * Tooltips for the mode table columns, in the same column order as COLUMN_NAMES.
	 */
	private final String COLUMN_HITS[] = {
			"Номер режима ИЗА",
			"Описание режима работы (источники выделения и их номера)",
			"Время работы",
			"Скорость выхода газовоздушной смеси, м/с",
			"Объем газовоздушной смеси, м3/с",
			"Температура выбрасываемой газовоздушной смеси, °С"};
	
	private JPanel topPanel = null;
	private EmissionSource es;
	private ToolBar toolBar = null;
	private JSplitPane jSplitPane = null;
	private JPanel emissionsPanel = null;
	private Action copyAction;
	private Action delAction;
	private Action addAction;
	private JPanel pollPanel = null;
	private Inventory inventory;
	/**
	 * Mode whose pollutants the lower table shows; null while no mode row is selected, which
	 * disables adding pollutants.
	 */
	private EmissionMode currentMode;
	private JSortedTable modeTable;
	private ModeModel sourcesModel;
	/**
	 * Set by nearly every mode or pollutant edit; nothing in this class clears it, so it reports
	 * whether any such edit happened since the panel was built.
	 */
	private boolean pollutantDirty;
	private InventoryController controller;
	private JToolBar pollToolBar;
	private Action addPollAction;
	private Action delPollAction;
	private PollutantsDlg selectPollutantsDlg;
	private JSortedTable pollTable;

	/**
	 * Column indices for PollsModel; they also index COLUMN_POLLS_NAMES, COLUMN_POLLS_WIDTHS and
	 * COLUMN_POLLS_HITS.
	 */
	private static final int COLUMN_POLL_CODE = 0;
	private static final int COLUMN_POLL_NAME = 1;
	private static final int COLUMN_POLL_KF = 2;	
	private static final int COLUMN__POLL_CONC = 3;
	private static final int COLUMN_POLL_SS = 4;
	private static final int COLUMN_POLL_SY = 5;
	private static final int COLUMNS_POLL_COUNT = 6;

	public EmissionModePanel(TaskView taskView, InventoryController controller, Inventory inventory, EmissionSource es) {
		super(taskView);
		this.controller = controller;
		this.es = es;
		this.inventory = inventory;
		// The fields must be assigned before initialize, because building the tables and info
		// panel reads the source and the inventory.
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
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getJSplitPane(), BorderLayout.CENTER);
		// Restores the saved divider position, falling back to the split pane's current location
		// of 300 when nothing is stored.
		int i = getTaskView().getTaskShell().getProperty(EMISSIONMODE_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
		getJSplitPane().setDividerLocation(i);
		// Selecting the first mode fires selectedChange, which sets currentMode so the pollutant
		// table opens on that mode's list.
		if (getSource().getEmissionModes().size() > 0) {
			getModeTable().changeSelection(0, 0, false, false);
		}
		updateActions();
	}
	
	public boolean isPollutantDirty() {
		return pollutantDirty;
	}
	
	/**
	 * Stores the divider position under the same key that initialize reads it from.
	 */
	public void saveProperties() {
		super.saveProperties();
		getTaskView().getTaskShell().setProperty(EMISSIONMODE_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
	}

	JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			// Source details sit below the info panel: toolbar on top, info panel in the middle,
			// source number and name at the bottom.
			topPanel.add(createInfoPanel(15), BorderLayout.CENTER);
			topPanel.add(createInfoSourcePanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.setFloatable(false);
			// A read-only panel gets a toolbar with no add, copy or delete buttons.
			if (isEditable()) {
				toolBar.add(getAddAction());
				toolBar.add(getCopyAction());
				toolBar.add(getDelAction());
			}
		}
		return toolBar;
	}
	
	/**
	 * Relies on toolBar already existing, which holds once the constructor has run initialize; the
	 * close button goes after a separator, past the editing buttons.
	 */
	public void setCloseAction(Action action) {
		toolBar.addSeparator();
		JButton button = toolBar.add(action);
		button.setIcon(EcoResources.getInstance().getIcon("back.png"));
		super.setCloseAction(action);
	}
	
	public Action getAddAction() {
		if (addAction == null) {
			addAction = new InventoryBaseAction("add_emission") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					addMode();
				}
			};
		}
		return addAction;
	}

	public Action getDelAction() {
		if (delAction == null) {
			delAction = new InventoryBaseAction("del_emission") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Deletes only when the user answers YES; closing the dialog or choosing NO
					// leaves the modes untouched.
					if (JOptionPane.showConfirmDialog(
							EmissionModePanel.this, 
							"Удалить источник ?", 
							"Удаление", 
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						delMode();
					}
				}
			};
		}
		return delAction;
	}

	public Action getCopyAction() {
		if (copyAction == null) {
			copyAction = new InventoryBaseAction("copy_emission") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					copyMode();
				}
			};
		}
		return copyAction;
	}

	/**
	 * Removes the selected mode and moves the selection to the previous row, or keeps row 0.
	 * Example: deleting row 2 of 3 selects row 1; deleting the only mode makes row -1.
	 */
	private void delMode() {
		int row = getModeTable().getSelectedRow();
		// Guards against no selection (row -1) and against a row index beyond the list.
		if (row >= 0 && row < getSource().getEmissionModes().size()) {
			getSource().getEmissionModes().remove(row);
			getSource().setDirty();
			getInventory().setDirty();
			getModeTable().clearSelection();
			if (row > 0) {
				row--;
			}
			if (row >= getSource().getEmissionModes().size()) {
				row = getSource().getEmissionModes().size() - 1;
			}
			updateModeTable(row);
			pollutantDirty = true;
		}
	}

	private void addMode() {
		EmissionMode wm = createMode();
		getSource().getEmissionModes().add(wm);
		getSource().setDirty();
		getInventory().setDirty();
		int row = getSource().getEmissionModes().size() - 1;
		updateModeTable(row);
	}

	@SneakyThrows
	private EmissionMode createMode() {
		// New modes are numbered one past the current count, e.g. with two modes the next gets
		// number 3, and start with the source's rate, volume and temperature.
		EmissionMode wm = new EmissionMode(
				getSource().getNumber(), 
				getSource().getEmissionModes().size() + 1);
		wm.setRate(getSource().getRate());
		wm.setAmount(getSource().getAmount());
		wm.setTemperature(getSource().getTemperature());
		ArrayList<PollutantES> list = new ArrayList<PollutantES>();
		// Each source pollutant is cloned so the mode edits its own copies, with the annual
		// emission reset to 0.
		for (PollutantES p : getSource().getPollutants()) {
			PollutantES poll = (PollutantES) p.clone();
			poll.setEmissionY(0);
			list.add(poll);
		}
		wm.setPollutants(list);
		pollutantDirty = true;
		return wm;
	}

	/**
	 * Appends a clone of the selected mode at the end of the list and selects it; nothing happens
	 * without a valid selection.
	 */
	private void copyMode() {
		int row = getModeTable().getSelectedRow();
		if (row >= 0 && row < getSource().getEmissionModes().size()) {
			EmissionMode old = getSource().getEmissionModes().get(row);
			EmissionMode wm = old.clone();
			getSource().getEmissionModes().add(wm);
			getSource().setDirty();
			getInventory().setDirty();
			row = getSource().getEmissionModes().size() - 1;
			updateModeTable(row);
			pollutantDirty = true;
		}
	}

	/**
	 * Keeps the selected column and moves the selection to row. Clearing first makes
	 * selectedChange run once with no row and again with the new one, so currentMode follows the
	 * mode now at that row even when the index stays the same.
	 */
	private void updateModeTable(int row) {
		int column = getModeTable().getSelectedColumn();
		getModeTable().clearSelection();
		getModeTable().revalidate();
		getModeTable().repaint();
		getModeTable().changeSelection(row, column, false, false);
	}

	protected JPanel createInfoSourcePanel() {
		GridBagLayout layout = new GridBagLayout();
		// Five fixed column widths; only the label, number and name cells at gridx 0, 1 and 2 are
		// placed.
		layout.columnWidths = new int[] { 80, 60, 200, 80, 200 };
		JPanel panel = new JPanel(layout);
		panel.setFont(getFont());
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 8, 4, 0);
		JLabel label = new JLabel("Источник выброса №");
		panel.add(label, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 0);
		c.gridx = 1;
		// Number and name are shown read-only; the source itself is not edited here.
		JTextField numField = new JTextField(String.valueOf(es.getNumber()));
		numField.setEditable(false);
		numField.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(numField, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(4, 4, 4, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weighty = 0.1;
		// Giving only the name field a weight makes it take the spare width.
		c.weightx = 0.1;
		JTextField nameField = new JTextField(es.getName());
		nameField.setEditable(false);
		panel.add(nameField, c);
		return panel;
	}
	
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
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
		if (emissionsPanel == null) {
			emissionsPanel = new JPanel();
			emissionsPanel.setLayout(new BorderLayout());
			emissionsPanel.add(new JScrollPane(getModeTable()), BorderLayout.CENTER);
		}
		return emissionsPanel;
	}

	/**
	 * Delete and copy need a current mode; the pollutant table and its actions are refreshed on
	 * every call.
	 */
	private void updateActions() {
		EmissionMode em = getCurrentMode();
		if (isEditable()) {
			getDelAction().setEnabled(em != null);
			getCopyAction().setEnabled(em != null);
		}
		updatePollTable();
	}

	public void updatePollTable() {
		getPollTable().revalidate();
		getPollTable().repaint();
		updatePollActions();
	}

	/**
	 * Adding a pollutant needs a current mode, and deleting one needs a selected pollutant row.
	 */
	void updatePollActions() {
		if (isEditable()) {
			getAddPollAction().setEnabled(getCurrentMode() != null);
			int row = getPollTable().getSelectedRow();
			getDelPollAction().setEnabled(row >= 0);
		}
	}
	
	private JPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new JPanel(new BorderLayout());
			pollPanel.add(getPollToolBar(), BorderLayout.NORTH);
			pollPanel.add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
		}
		return pollPanel;
	}

	private JToolBar getPollToolBar() {
		if (pollToolBar == null) {
			pollToolBar = new ToolBar();
			if (isEditable()) {
				pollToolBar.add(getAddPollAction());
				pollToolBar.add(getDelPollAction());
			}
		}
		return pollToolBar;
	}

	public Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new InventoryBaseAction("add_poll") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						addPollutant();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return addPollAction;
	}

	public Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new InventoryBaseAction("del_poll") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (JOptionPane.showConfirmDialog(
							EmissionModePanel.this, 
							"Удалить вещество ?", 
							"Удаление", 
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						delPollutant();
					}
				}
			};
		}
		return delPollAction;
	}

	/**
	 * Appends each pollutant chosen in the dialog that the mode does not yet hold, then selects
	 * the first new row. Example: with 3 rows and 2 new picks, rows 3 and 4 are added and row 3 is
	 * selected.
	 */
	protected void addPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		// A null list means the dialog was cancelled, so nothing is changed or marked dirty.
		if (pollutants != null) {
			int row = getPollTable().getRowCount(); 
			for(ISubstance a : pollutants) {
				PollutantES psd = createPollutant(a);
				// createPollutant returns null for a substance already found in the mode's list,
				// so such picks are skipped.
				if (psd != null) {
					getCurrentMode().getPollutants().add(psd);
				}
			}
			pollutantDirty = true;
			getSource().setDirty();
			getInventory().setDirty();
			updatePollTable();
			getPollTable().changeSelection(row, 0, false, false);
			getPollTable().requestFocus();
		}
	}
	
	JTable getPollTable() {
		if (pollTable == null) {
			PollsModel model = new PollsModel();
			pollTable = new JSortedTable(model);
			pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
			pollTable.setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
			pollTable.setColumnSelectionAllowed(true);
			if (isEditable()) {
				// The model itself acts as key and selection listener, and both the model and this
				// listener call updateActions so the delete button follows the selected row.
				pollTable.addKeyListener(model);
				pollTable.getSelectionModel().addListSelectionListener(model);
				pollTable.addAction(getAddPollAction());
				pollTable.addAction(getDelPollAction());
				pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateActions();
					}
				});
			}
		}
		return pollTable;
	}
	
	/**
	 * Builds the selection dialog once and reuses it; later calls only reload the current mode's
	 * pollutants as the preselected list.
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		if (selectPollutantsDlg == null) {
			Window frame = SwingUtilities.getWindowAncestor(this);
			try {
				// The owner window is either a frame or a dialog, and the matching PollutantsDlg
				// constructor is chosen.
				if (frame instanceof Frame) {
					// The first build also loads the full pollutant catalogue from the controller,
					// so that lookup runs only once per panel.
					selectPollutantsDlg = new PollutantsDlg((Frame)frame, 
						getTaskView(),
						getInventoryController().getPollutantsController().getPollutants(), 
						getCurrentMode().getPollutants());
				} else {
					selectPollutantsDlg = new PollutantsDlg((Dialog)frame, 
						getTaskView(),
						getInventoryController().getPollutantsController().getPollutants(), 
						getCurrentMode().getPollutants());
				}
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				throw new WeldalinException(e);
			}
		} else {
			selectPollutantsDlg.setSelectedList(getCurrentMode().getPollutants());
		}
		selectPollutantsDlg.setVisible(true);
		// Returns the chosen list only when the user confirmed; otherwise null.
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}

		return null;
	}
	
	/**
	 * Removes the selected pollutant and selects the row above it, or row 0 if the removed one was
	 * first. Example: removing the only pollutant leaves no row to select.
	 */
	protected void delPollutant() {
		int row = getPollTable().getSelectedRow();
		if (row >= 0){
			getCurrentMode().getPollutants().remove(row);
			getPollTable().clearSelection();
			if (row > 0) {
				row--;
			}
			if (row < getCurrentMode().getPollutants().size()) {
  			  getPollTable().getSelectionModel().setSelectionInterval(row, row);
			}
			updatePollTable();
			getPollTable().requestFocus();
			// The source, the inventory and the pollutant flag are marked dirty as other edits do.
			getSource().setDirty();
			getInventory().setDirty();
			pollutantDirty = true;
		}
	}

	private EmissionMode getCurrentMode() {
		return currentMode;
	}

	JTable getModeTable() {
		if (modeTable == null) {
			// Repainting after the editor is removed clears what the cell editor left on screen.
			modeTable = new JSortedTable(getModeModel()) {
				private static final long serialVersionUID = 1L;

				public void removeEditor() {
					super.removeEditor();
					repaint();
				}
			};
			modeTable.setColumnToolTips(COLUMN_HITS);
			modeTable.setPreferredColumnWidths(COLUMN_WIDTHS);
			modeTable.setColumnSelectionAllowed(true);
			if (isEditable()) {
				// The casts rely on the sorted model also being a key and selection listener, as
				// PollsModel is used directly below.
				modeTable.addKeyListener((KeyListener)getModeModel());
				modeTable.getSelectionModel().addListSelectionListener((ListSelectionListener)getModeModel());
				modeTable.addAction(getAddAction());
				modeTable.addAction(getDelAction());
			}
			// Unlike the editing listeners, selection tracking is installed in read-only mode too,
			// so browsing modes still switches the pollutant list.
			modeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectedChange();
				}
			});
		}
		return modeTable;
	}
	
	/**
	 * Any dirty event from the task view also marks the inventory, the source and the pollutant
	 * flag.
	 */
	@Override
	public void changeDirty(DirtyEvent e) {
		super.changeDirty(e);
		if (e.getDirty()) {
			getInventory().setDirty();
			getSource().setDirty();
			pollutantDirty = true;
		}
	}
	
	/**
	 * Modes are compared by reference; the pollutant table is refreshed only when a different
	 * mode, or none, becomes current.
	 */
	private void selectedChange() {
		EmissionMode old = currentMode;
		currentMode = getSelectedUnit();
		if (old != currentMode) {
			updatePollTable();
		}
	}

	/**
	 * Returns null when no row is selected or the row lies past the source's mode list.
	 */
	private EmissionMode getSelectedUnit() {
		int row = getModeTable().getSelectedRow();
		if (row >= 0 && row < getSource().getEmissionModes().size()) {
			return getSource().getEmissionModes().get(row);
		}
		return null;
	}

	/**
	 * Created once and shared by getModeTable and its listener casts.
	 */
	private TableModel getModeModel() {
		if (sourcesModel == null) {
			sourcesModel = new ModeModel();
		}
		return sourcesModel;
	}

	/**
	 * Table model over the source's mode list itself, so edits change the source's modes directly.
	 */
	private class ModeModel extends AbstractSortedModel<EmissionMode> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_DESCR = 1;
		private static final int COLUMN_TIME = 2;
		private static final int COLUMN_RATE = 3;
		private static final int COLUMN_AMOUNT = 4;
		private static final int COLUMN_TEMP = 5;
		private static final int COLUMNS_COUNT = 6;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionMode ss = getList().get(rowIndex);
			if (ss != null) {
				switch (columnIndex) {
				case COLUMN_NUM:
					return ss.getNumber();
				case COLUMN_DESCR:
					return ss.getDescription();
				case COLUMN_TIME:
					return ss.getTime();
				case COLUMN_RATE:
					return ss.getRate();
				case COLUMN_AMOUNT:
					return ss.getAmount();
				case COLUMN_TEMP:
					return ss.getTemperature();
				}
			}
			return null;
		}

		/**
		 * Number is Integer, rate, volume and temperature are Float, and description and time are
		 * String, matching the casts in setValueAt.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_RATE:
			case COLUMN_AMOUNT:
			case COLUMN_TEMP:
				return Float.class;
			default:
				return String.class;			
			}
		}
		
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		/**
		 * Every column except the volume can be edited when the panel is editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (isEditable() && columnIndex != COLUMN_AMOUNT) {
				return true;
			}
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			EmissionMode wm = getList().get(rowIndex);
			
			// the placeholder row for a new entry gets a real mode on first edit
			if (wm == null && rowIndex == getNewRow()) {
				wm = createMode();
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
					case COLUMN_DESCR:
						wm.setDescription((String)aValue);
						break;
					case COLUMN_TIME:
						wm.setTime((String)aValue);
						break;
					case COLUMN_AMOUNT:
						// An emptied numeric cell arrives as null and is stored as 0.
						wm.setAmount(aValue != null?((Float)aValue).floatValue():0);
						break;
					case COLUMN_RATE:
						wm.setRate(aValue != null?((Float)aValue).floatValue():0);
						break;
					case COLUMN_TEMP:
						wm.setTemperature(aValue != null?((Float)aValue).floatValue():0);
						break;
				}
				// Marks the source and inventory dirty after the change, and updateActions enables
				// delete and copy once a mode exists.
				getSource().setDirty();
				getInventory().setDirty();
				updateActions();
				getModeTable().repaint();
			}
		}

		public List<EmissionMode> getList() {
			return getSource().getEmissionModes();
		}

		protected JTable getTable() {
			return modeTable;
		}
	}
	
	/**
	 * Builds a pollutant entry from a catalogue substance: sedimentation factor from the catalogue
	 * record with the same code and the efficiency value from the source for that code. Returns
	 * null when indexOf finds the substance in the current mode's list.
	 */
	protected PollutantES createPollutant(ISubstance a) throws WeldalinException {
		if (getCurrentMode().getPollutants().indexOf(a) < 0) {
			PollutantES psd = new PollutantESDetails(a.getCode(), a.getName());			
			try {
				Pollutant p = getInventoryController().getPollutantsController().getPollutant(a.getCode());
				psd.setSedFactor(p.getSedFactor());
				psd.setKpdF(getSource().getKpdf(psd.getCode()));
				return psd;
			} catch (ServiceLocatorException e) {
				// Catalogue lookup failures reach callers as WeldalinException.
				throw new WeldalinException(e);
			}			
		}
		return null;
	}

	/**
	 * Widths for the pollutant table, indexed by the COLUMN_POLL_* constants.
	 */
	private static final int[] COLUMN_POLLS_WIDTHS = new int[]{60, 500, 80, 100, 100, 100 };
	private static final String[] COLUMN_POLLS_NAMES = new String[]{
		"Код ЗВ", 
		"Наименование ЗВ", 
		"<html><center>Коэф.<br>оседания</center></html>", 
		"<html><center>Концентрация,<br>мг/м3</center></html>", 
		"Выброс, г/с", 
		"Выброс, т/год"
	};

	private static final String[] COLUMN_POLLS_HITS = {
		"Код загрязняющего вещества",
		"Наименование загрязняющего вещества",
		"Коэффициент оседания",
		"Концентрация загрязняющего вещества в газовоздушной смеси,  мг/м3",
		"Мощность выброса загрязняющего вещества, г/с",
		"Мощность выброса загрязняющего вещества, т/год",
	};

	/**
	 * Table model over the current mode's pollutants; getList returns null while no mode is
	 * selected.
	 */
	protected class PollsModel extends AbstractSortedModel<PollutantES> {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PollutantES poll = getList().get(rowIndex);
			if (poll != null) {
				switch (columnIndex) {
					case COLUMN_POLL_CODE:
						return poll.getCode();
					case COLUMN_POLL_NAME:
						return poll.getName();
					case COLUMN_POLL_KF:
						return poll.getSedFactor();						
					case COLUMN__POLL_CONC:
						return poll.getConc();
					case COLUMN_POLL_SS:
						return poll.getEmissionS();
					case COLUMN_POLL_SY:
						return poll.getEmissionY();
				}
			}
			return null;
		}

		/**
		 * Code is Integer, sedimentation factor Float, name String; concentration and both
		 * emissions fall to Double, matching the casts in setValueAt.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_POLL_CODE:
				return Integer.class;
			case COLUMN_POLL_KF:
				return Float.class;				
			case COLUMN_POLL_NAME:
				return String.class;
			default:
				return Double.class;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		/**
		 * Every column but the name can be edited, since the name always comes from the catalogue
		 * through the code.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (isEditable() && columnIndex != COLUMN_POLL_NAME) {
				return true; 
			}
			return false;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// With no current mode there is no list to edit, so nothing is changed or marked
			// dirty.
			if (getCurrentMode() == null) {
				return;
			}
			PollutantES poll = getList().get(rowIndex);
			// A row without an entry can only receive a code; other columns are skipped until a
			// pollutant exists there.
			if (poll != null || columnIndex == COLUMN_POLL_CODE) {
			
				switch (columnIndex) {
					case COLUMN_POLL_CODE:
						int code = aValue == null ? 0 : (Integer) aValue;
						// Codes of 0 or below, a null value and the row's own code are ignored.
						if (code > 0 && (poll == null || code != poll.getCode())) {
							try {
								// Codes above 9999 are rejected before any catalogue lookup.
								if (code > 9999) { 
									throw new UserException("Вещество с кодом "+code+" не найдено!");
								}
								Pollutant pollSpr = getInventoryController().getPollutantsController().getPollutant(code);
								if (pollSpr == null) {
									throw new UserException("Вещество с кодом "+code+" не найдено!");
								}
								PollutantES newPoll = createPollutant(pollSpr);
								if (newPoll == null) {
									throw new UserException("Вещество с кодом "+code+" уже выбрано!");
								}
								// The row's entry is replaced in place, keeping its position, and
								// the concentration and emissions of the old entry carry over to
								// the new code.
								getCurrentMode().getPollutants().remove(rowIndex);
								getCurrentMode().getPollutants().add(rowIndex, newPoll);
								if (poll != null) {
									newPoll.setConc(poll.getConc());
									newPoll.setEmissionS(poll.getEmissionS());
									newPoll.setEmissionY(poll.getEmissionY());
								} else {
									resetNewRow();
								}
							} catch (WeldalinException e) {
								showError(e);
							} catch (ServiceLocatorException e) {
								showError(e);
							}
						}
						break;
					case COLUMN_POLL_KF:
						// snap the sedimentation factor to the allowed values
						float f = aValue == null ? 0 : (Float) aValue;
						// Example: 0.5 becomes 1, 1.2 becomes 1.5, 2.7 becomes 2.5 and 4 becomes
						// 3, while exactly 1, 2 or 3 pass unchanged.
						if (f < 1) {
							f = 1;
						} else if (f > 1 && f < 2) {
							f = 1.5f;
						} else if (f > 2 && f < 3) {
							f = 2.5f;
						} else if (f > 3) {
							f = 3;
						}
						poll.setSedFactor(f);
						break;
					case COLUMN__POLL_CONC:
						poll.setConc(aValue == null ? 0 : (Double) aValue);
						// The check and the recalculation both use the mode's volume; with a zero
						// mode volume the emission stays as entered.
						if (getCurrentMode().getAmount() > 0) {
							poll.calcEmissionS(getCurrentMode().getAmount());
						}
						break;
					case COLUMN_POLL_SS:	
						poll.setEmissionS(aValue == null ? 0 : (Double) aValue);
						// Here the concentration is recalculated from the entered emission, also
						// only when the mode volume is above zero.
						if (getCurrentMode().getAmount() > 0) {
							poll.calcConc(getCurrentMode().getAmount());
						}
						break;
					case COLUMN_POLL_SY:
						poll.setEmissionY(aValue == null ? 0 : (Double) aValue);
						break;
				}
			}
			// Runs after every call with a current mode, including ignored codes and shown errors.
			pollutantDirty = true;
			getSource().setDirty();
			getInventory().setDirty();
			updateActions();
			getPollTable().repaint();
		}

		public List<PollutantES> getList() {
			// The list belongs to the current mode, so pollutant edits change that mode directly.
			return getCurrentMode() != null ? getCurrentMode().getPollutants() :  null;
		}

		protected JTable getTable() {
			return pollTable;
		}

		public void valueChanged(ListSelectionEvent e) {
			super.valueChanged(e);
			updateActions();
		}
	}

}
