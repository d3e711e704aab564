/*
 * Shows the emission units of the current emission source in an editable sorted table, with
 * production and process combo boxes and a pollutant panel for the selected unit. setSource
 * refills the shared list from the source, optionally keeping only units that carry a given
 * pollutant code. The table model reads and writes that same list. A row-selection change goes
 * through selectedChange to currentEmission, updateFields and the pollutant panel. Edits mark the
 * unit, the source and the inventory dirty, and pollutantDirty records edits that affect pollutant
 * amounts. actionPerformed dispatches on the command strings the toolbar actions are created with.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.Subject;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.Sprinv;
import weldalin.ecosafe.air.inventory.dao.SprinvDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

/**
 * Listens to dirty events from the pollutant panel (changeDirty) and to toolbar and table actions
 * created with this panel as their listener (actionPerformed).
 */
public class InventoryEmissionUnitPanel1 extends InventoryChildPanel implements DirtyListener,
		ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Property key for the split-pane divider position; initialize reads it and saveProperties
	 * writes it back through the task shell.
	 */
	private static final String EMISSION_PANEL_DIVIDER = "EmissionPanel.divider";

	/**
	 * Command strings shared by the actions created in getSelectAction and getSelectUnitAction and
	 * by the comparisons in actionPerformed, so both sides must use the same constant.
	 */
	private static final String SELECT_VALUE_ACTION = "select_value";

	private static final String SELECT_UNIT_ACTION = "select_unitinv";

	private JPanel topPanel = null;

	private JPanel centerPanel = null;

	private JSplitPane jSplitPane = null;

	private JPanel emissionsPanel = null;

	private EmissionUnitPollutantPanel pollPanel = null;

	private JTableExt emissionsTable;

	private TableModel sourcesModel;

	private ToolBar toolBar;

	private Action addAction;

	private Action delAction;

	private Action selectAction;

	private Action copyAction;

	private Action workModesAction;

	private Action selectUnitAction;

	private Action gasCleaningAction;

	/**
	 * Unit of the selected row; setSource clears it and selectedChange sets it. updateFields loads
	 * its pollutants on first use.
	 */
	public EmissionUnit currentEmission;

	private EquipmentsDlg selectDlg;

	private SubjectsDlg selectSubjDlg;

	/**
	 * Rows of the table: EmissionsModel.getList returns this very list, so adding or removing here
	 * changes the table. The selected table row is used as an index into it.
	 */
	List<EmissionUnit> list;

	/**
	 * When non-null, setSource lists only units that have an entry for this pollutant's code.
	 */
	private PollutantES pollutant;

	private TaskView taskView;

	private JPanel fieldsPanel;

	private JComboBox processingBox;

	private JComboBox fabricatingBox;

	private boolean showNotUse;

	/**
	 * The list is created before initialize because initialize calls updateCountLabel, which reads
	 * list.size().
	 */
	public InventoryEmissionUnitPanel1(TaskView taskView,
			final Inventory inventory, InventoryController controller,
			boolean editable, PollutantES pollutant) {
		super(taskView.getTaskShell(), inventory, controller, editable);
		this.pollutant = pollutant;
		this.taskView = taskView;
		list = new ArrayList<EmissionUnit>();
		initialize();
	}

	@Override
	public InventoryController getController() {
		return (InventoryController) super.getController();
	}

	@Override
	public void selectEmissionSource(EmissionSourceEvent e) {
		setSource(e.getEmissionSource());
	}

	/**
	 * Forwards the listener to the combo boxes, the table and the pollutant panel, so focus on any
	 * of them reaches it. The getters create those components if they do not exist yet.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener(l);
		getFabricatingBox().addFocusListener(l);
		getProcessingBox().addFocusListener(l);
		getEmissionTable().addFocusListener(l);
		getPollPanel().addFocusListener(l);
	}

	/**
	 * Rebuilds the rows for a new source. If the source has no loaded units, it fetches them from
	 * the controller; a DaoException is only printed, which leaves the list empty. Deleted units
	 * are skipped, and so are units without the filter pollutant. Example: three units, one
	 * deleted, no filter gives two rows, and row 0 is selected.
	 */
	@Override
	public void setSource(EmissionSource source) {
		super.setSource(source);
		list.clear();
		currentEmission = null;
		// Stays -1 when nothing is listed, so the table is left without a selected row.
		int row = -1;
		if (currentSource != null) {
			if (currentSource.getEmissions() == null
					|| currentSource.getEmissions().size() == 0) {
				try {
					currentSource.setEmissions(getController()
							.getEmissionUnitsList(getInventory(),
									currentSource));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}

			if (currentSource.getEmissions() != null
					&& currentSource.getEmissions().size() > 0) {
				if (pollutant != null) {
					for (EmissionUnit eu : currentSource.getEmissions()) {
						if (!eu.isDeleted()
								&& eu.getPollutant(pollutant.getCode()) != null) {
							list.add(eu);
						}
					}
				} else {
					for (EmissionUnit eu : currentSource.getEmissions()) {
						if (!eu.isDeleted()) {
							list.add(eu);
						}
					}
				}
				if (list.size() > 0) {
					row = 0;
				}
			}
		}
		// The table is refreshed first, then the pollutant panel gets the same source.
		updateEmissionTable(row);
		pollPanel.setSource(source);
	}

	/**
	 * Keeps the column the user was on (column 0 if none), clears the selection, then selects the
	 * given row so selection listeners run. updateFields and the count label are refreshed
	 * explicitly afterwards.
	 */
	private void updateEmissionTable(int row) {
		int column = getEmissionTable().getSelectedColumn();
		if (column < 0) {
			column = 0;
		}
		getEmissionTable().clearSelection();
		getEmissionTable().revalidate();
		getEmissionTable().repaint();
		getEmissionTable().changeSelection(row, column, false, false);
		updateFields();
		updateCountLabel();
	}

	/**
	 * Builds the toolbar and info area above the split pane and field panel. The saved divider
	 * position is restored, falling back to the split pane's own location of 300. updateActions
	 * uses the pollPanel field directly, so it must run after the panels are built.
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		int dividerLocation = taskShell.getProperty(
				EMISSION_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
		getJSplitPane().setDividerLocation(dividerLocation);
		updateActions();
		updateCountLabel();
	}

	@Override
	protected void updateCountLabel() {
		if (getCountLabel() != null) {
			getCountLabel()
					.setText(
							"Количество источников:  "
									+ list.size());
		}
	}

	@Override
	public void saveProperties() {
		super.saveProperties();
		taskShell.setProperty(EMISSION_PANEL_DIVIDER, getJSplitPane()
				.getDividerLocation());
	}

	JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoSourcePanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	/**
	 * Buttons appear only when the panel is editable. Add, copy, delete and picking from the
	 * register are offered only when the inventory period is -1. Selection, gas cleaning, the
	 * pollutant panel's calculation button and work modes are shown whenever the panel is
	 * editable.
	 */
	JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.setFloatable(false);
			if (isEditable()) {
				if (getInventory().getPeriod() == -1) {
					toolBar.add(getAddAction());
					toolBar.add(getCopyAction());
					toolBar.add(getDelAction());
				}
				toolBar.add(getSelectAction());
				if (getInventory().getPeriod() == -1) {
					toolBar.add(getSelectUnitAction());
				}
				toolBar.add(getGasCleaningAction());
				toolBar.addSeparator();
				toolBar.add(getPollPanel().getCalcButton());
				toolBar.add(getWorkModesAction());
			}
		}
		return toolBar;
	}

	private Action getGasCleaningAction() {
		if (gasCleaningAction == null) {
			gasCleaningAction = new InventoryBaseAction("gas_cleaning", this);
		}
		return gasCleaningAction;
	}

	public Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new InventoryBaseAction(SELECT_VALUE_ACTION, this);
		}
		return selectAction;
	}

	public Action getSelectUnitAction() {
		if (selectUnitAction == null) {
			selectUnitAction = new InventoryBaseAction(SELECT_UNIT_ACTION, this);
		}
		return selectUnitAction;
	}

	/**
	 * Returns null when nothing is selected or when the selected row is outside the list, so
	 * callers can test for null instead of catching index errors.
	 */
	private EmissionUnit getSelectedUnit() {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0 && row < list.size()) {
			return list.get(row);
		}
		return null;
	}

	/**
	 * Acts only on the equipment name and subject columns. It takes the first item chosen in the
	 * matching dialog. Cancelling, choosing nothing or any other column returns without marking
	 * anything dirty. After a change, the source and inventory are marked dirty and the same row
	 * is reselected.
	 */
	protected void selectFromQualifiers() throws WeldalinException {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0) {
			EmissionUnit e = list.get(row);
			int col = getEmissionTable().getSelectedColumn();
			switch (col) {
			case COLUMN_NAME:
				List<Equipment> equipments = selectEquipments();
				if (equipments != null && equipments.size() > 0) {
					Equipment selected = equipments.get(0);
					e.setDirty();
					e.setEquipment(selected);
				} else {
					return;
				}
				break;
			case COLUMN_SUBJECT:
				List<Subject> subjects = selectSubjects();
				if (subjects != null && subjects.size() > 0) {
					Subject selected = subjects.get(0);
					e.setDirty();
					e.setSubject(selected);
				} else {
					return;
				}
				break;
			default:
				return;
			}
			getSource().setDirty();
			getInventory().setDirty();
			updateEmissionTable(row);
		}
	}

	/**
	 * The dialog is created once, with the equipment list loaded at that moment, and reused on
	 * later calls. Its owner is the enclosing Frame; any other window is cast to Dialog. Returns
	 * null unless the user confirmed.
	 */
	private List<Equipment> selectEquipments() throws WeldalinException {
		if (selectDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame) {
				selectDlg = new EquipmentsDlg((Frame) w,
						getController().getEquipmentList(
								getInventory().getNuCode()),
						getInventory().getNuCode(), getController());
			} else {
				selectDlg = new EquipmentsDlg((Dialog) w,
						getController().getEquipmentList(
								getInventory().getNuCode()),
						getInventory().getNuCode(), getController());
			}
		}
		selectDlg.setVisible(true);
		if (selectDlg.isOk()) {
			return selectDlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Lets the user pick register entries through the task shell, then builds a new unit for each
	 * id that the DAO resolves. Days, hours and number are copied. Equipment, subject and process
	 * are looked up only for positive codes, and production only for a non-empty code. Ids the DAO
	 * cannot find are skipped. Each new unit is added both to the source and to the table list.
	 */
	private void selectUnit() throws WeldalinException {
		Window w = SwingUtilities.getWindowAncestor(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String nuCode = taskView.getTaskParams().getNuCode();
			// Passes the number of currentEmission, or "" when no unit is selected, as
			// InventoryEmissionUnitPane does. The result is a whitespace-separated list of
			// register ids.
			String selectedIds = taskShell.showSprPr(nuCode,
					currentEmission != null ? currentEmission.getNumber() : "");
			if (selectedIds != null && selectedIds.length() > 0) {
				SprinvDAO dao = new SprinvDAO();
				// Without explicit delimiters, StringTokenizer splits on whitespace and never
				// yields empty tokens: "12  15" gives exactly two lookups.
				StringTokenizer tokenizer = new StringTokenizer(selectedIds);
				while (tokenizer.hasMoreTokens()) {
					String id = tokenizer.nextToken();
					Sprinv sprinv = dao.getSprinv(nuCode, id);
					if (sprinv != null) {
						EmissionUnit e = new EmissionUnitDetails();
						e.setDays(sprinv.getVrg());
						e.setHours(sprinv.getVrs());
						e.setNumber(sprinv.getIn());
						if (sprinv.getKob() > 0) {
							Equipment equipment = getController()
									.getEquipmentController().find(nuCode,
											sprinv.getKob());
							e.setEquipment(equipment);
						}
						if (sprinv.getKobj() > 0) {
							e.setSubject(getController().getSubjectController()
									.find(nuCode, sprinv.getKobj()));
						}
						if (sprinv.getKp() != null
								&& sprinv.getKp().length() > 0) {
							e.setFabricating(getController()
									.getFabricatingController().find(
											sprinv.getKp()));
						}
						if (sprinv.getKtp() > 0) {
							e
									.setProcessing(getController()
											.getProcessingController().find(
													sprinv.getKtp()));
						}
						getSource().addEmission(e);
						list.add(e);
					}
				}
				// This runs whenever the returned string was non-empty, even if no id resolved. In
				// that case the last existing row is selected, or -1 if the list is empty.
				getInventory().setDirty();
				int row = list.size() - 1;
				updateEmissionTable(row);
			}
		} catch (DaoException ex) {
			throw new WeldalinException(ex);
		} catch (ServiceLocatorException ex) {
			throw new WeldalinException(ex);
		} finally {
			// The finally block restores the cursor and brings the window back to the front and
			// into focus whether the lookup succeeded or threw.
			setCursor(Cursor.getDefaultCursor());
			w.requestFocusInWindow();
			w.setVisible(true);
		}
	}

	/**
	 * Built and reused like the equipment dialog, with the subject list loaded once. Returns null
	 * unless the user confirmed.
	 */
	private List<Subject> selectSubjects() throws WeldalinException {
		if (selectSubjDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame) {
				selectSubjDlg = new SubjectsDlg((Frame) w, getController()
						.getSubjectList(getInventory().getNuCode()));
			} else {
				selectSubjDlg = new SubjectsDlg((Dialog) w, getController()
						.getSubjectList(getInventory().getNuCode()));
			}
		}
		selectSubjDlg.setVisible(true);
		if (selectSubjDlg.isOk()) {
			return selectSubjDlg.getSelectedList();
		}
		return null;
	}

	public Action getAddAction() {
		if (addAction == null) {
			addAction = new InventoryBaseAction("add_emission", this);
		}
		return addAction;
	}

	public Action getDelAction() {
		if (delAction == null) {
			delAction = new InventoryBaseAction("del_emission", this);
		}
		return delAction;
	}

	public Action getCopyAction() {
		if (copyAction == null) {
			copyAction = new InventoryBaseAction("copy_emission", this);
		}
		return copyAction;
	}

	public Action getWorkModesAction() {
		if (workModesAction == null) {
			workModesAction = new InventoryBaseAction("workmode", this);
		}
		return workModesAction;
	}

	/**
	 * Does nothing without a selected unit. Work modes are loaded for the inventory's period on
	 * first use, and a load error is shown before returning. Once setVisible on the dialog
	 * returns, pollutant changes reported by the work-mode panel lead to the offer to replace the
	 * unit's emissions.
	 */
	protected void showWorkModes() throws WeldalinException {
		EmissionUnit eu = getSelectedUnit();
		if (eu == null) {
			return;
		}
		if (eu.getWorkModes() == null) {
			try {
				eu.setWorkModes(getController().getWorkModes(
						getInventory().getNuCode(), eu.getId(),
						getInventory().getPeriod()));
			} catch (DaoException e) {
				showError(e);
				return;
			}
		}
		WorkModePanel wp = new WorkModePanel(taskView, getController(),
				getInventory(), getSource(), eu);
		JViewDialog dlg;
		Window owner = SwingUtilities.getWindowAncestor(this);
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog) owner, wp);
		} else {
			dlg = new JViewDialog((Frame) owner, wp);
		}
		dlg.setVisible(true);
		if (wp.isPollutantDirty()) {
			sumPollutantsFromWorkModes(eu);
		}
	}

	/**
	 * Loads the unit's gas-cleaning list on first use and shows it in a dialog owned by the
	 * enclosing window. The wait cursor is reset in finally, and a DaoException passes to
	 * actionPerformed.
	 */
	private void showGasCleaning() throws DaoException {
		EmissionUnit eu = getSelectedUnit();
		if (eu == null) {
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (eu.getGasCleaningList() == null) {			
				eu.setGasCleaningList(getController().getUnitGasCleaningList(
						getInventory().getNuCode(), eu.getId()));			
			}
			UnitCleaningPanel wp = new UnitCleaningPanel(taskView, getController(),
					getInventory(), getSource(), eu);
			JViewDialog dlg;
			Window owner = SwingUtilities.getWindowAncestor(this);
			if (owner instanceof Dialog) {
				dlg = new JViewDialog((Dialog) owner, wp);
			} else {
				dlg = new JViewDialog((Frame) owner, wp);
			}
			dlg.setVisible(true);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Replaces the unit's pollutants only if the user answers yes. It then refreshes the pollutant
	 * panel and flags pollutantDirty.
	 */
	private void sumPollutantsFromWorkModes(EmissionUnit unit) {
		if (JOptionPane.showConfirmDialog(this, "Заменить выбросы по "
				+ "источнику выделения " + unit
				+ " на \n выбросы по режимам работы?", "Внимание",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			unit.pollutantsFromWorkModes();
			getPollPanel().update();
			pollutantDirty = true;
		}
	}

	/**
	 * Removes the selected unit from the list and from the source. pollutantDirty is set only if
	 * the unit had pollutants. The selection moves up one row: deleting row 0 of 3 keeps row 0,
	 * deleting row 2 of 3 selects row 1, and deleting the only row selects -1.
	 */
	protected void delEmission() {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0) {
			EmissionUnit eu = list.remove(row);
			getSource().deleteEmission(eu);
			getInventory().setDirty();
			if (eu.getPollutants().size() > 0) {
				pollutantDirty = true;
			}
			if (row > 0) {
				row--;
			}
			if (row >= list.size()) {
				row = list.size() - 1;
			}
			updateEmissionTable(row);
			getEmissionTable().requestFocus();
		}
	}

	/**
	 * Appends a blank unit to the source and the list and selects it as the last row.
	 */
	void addEmission() {
		EmissionUnit e = new EmissionUnitDetails();
		getSource().addEmission(e);
		list.add(e);
		getInventory().setDirty();
		int row = list.size() - 1;
		updateEmissionTable(row);
	}

	/**
	 * Appends a clone of the selected unit and selects it. Pollutant totals are flagged only when
	 * the clone carries pollutants.
	 */
	void copyEmission() {
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0) {
			EmissionUnit old = list.get(row);
			EmissionUnit e = old.clone();
			getSource().addEmission(e);
			list.add(e);
			getInventory().setDirty();
			if (e.getPollutants().size() > 0) {
				pollutantDirty = true;
			}
			row = list.size() - 1;
			updateEmissionTable(row);
		}
	}

	/**
	 * Delete, copy and work modes need a selected unit. Selection also needs the name or subject
	 * column. In read-only mode only the pollutant panel's actions are updated.
	 */
	private void updateActions() {
		EmissionUnit eu = getSelectedUnit();
		if (isEditable()) {
			getDelAction().setEnabled(eu != null);
			getCopyAction().setEnabled(eu != null);
			getWorkModesAction().setEnabled(eu != null);
			int col = getEmissionTable().getSelectedColumn();
			getSelectAction().setEnabled(
					eu != null && (col == COLUMN_NAME || col == COLUMN_SUBJECT));
		}
		pollPanel.updateActions();
	}

	/**
	 * This method initializes centerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
			centerPanel.add(getFieldsPanel(), BorderLayout.SOUTH);
		}
		return centerPanel;
	}

	/**
	 * This method initializes fieldsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFieldsPanel() {
		if (fieldsPanel == null) {
			fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new GridBagLayout());
			fieldsPanel.setBorder(BorderFactory.createEtchedBorder(
					EtchedBorder.RAISED));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(4, 4, 0, 4);
			JLabel label = new JLabel(
							"Производство");
			fieldsPanel.add(label, gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(4, 4, 0, 14);
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(getFabricatingBox(), gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints.gridy = 1;
			label = new JLabel(
							"Тех.процесс");
			label.setFont(getFont());
			fieldsPanel.add(label, gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(4, 4, 4, 14);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.weighty = 0.1;
			fieldsPanel.add(getProcessingBox(), gridBagConstraints);
		}
		return fieldsPanel;
	}

	/**
	 * This method initializes processingBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getProcessingBox() {
		if (processingBox == null) {
			processingBox = new JComboBox();
			processingBox.setToolTipText(
							"Технологический процесс");
			processingBox.addItem(null);
			for (Processing item : getController().getProcessingList()) {
				processingBox.addItem(item);
			}
			processingBox.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					EmissionUnit unit = getSelectedUnit();
					if (unit != null) {
						Processing item = (Processing) processingBox
								.getSelectedItem();
						unit.setProcessing(item);
						unit.setDirty();
						getSource().setDirty();
						getInventory().setDirty();
					}
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return processingBox;
	}

	/**
	 * This method initializes fabricatingBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getFabricatingBox() {
		if (fabricatingBox == null) {
			fabricatingBox = new JComboBox();
			fabricatingBox.setToolTipText(
							"Производство");
			fabricatingBox.addItem(null);
			for (Fabricating item : getController().getFabricatingList()) {
				fabricatingBox.addItem(item);
			}
			fabricatingBox.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					EmissionUnit unit = getSelectedUnit();
					if (unit != null) {
						Fabricating item = (Fabricating) fabricatingBox
								.getSelectedItem();
						unit.setFabricating(item);
						unit.setDirty();
						getSource().setDirty();
						getInventory().setDirty();
					}
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return fabricatingBox;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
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

	/**
	 * This method initializes emissionsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getEmissionsPanel() {
		if (emissionsPanel == null) {
			emissionsPanel = new JPanel();
			emissionsPanel.setLayout(new BorderLayout());
			emissionsPanel.add(new ScrollPane(getEmissionTable()),
					java.awt.BorderLayout.CENTER);
		}
		return emissionsPanel;
	}

	/**
	 * Editing hooks are installed only when editable. The model is also registered as key and
	 * selection listener, so it must implement both interfaces. Ctrl+Space opens the cell editor.
	 * Equipment and subject cells use combo editors listing the inventory's values.
	 */
	JTable getEmissionTable() {
		if (emissionsTable == null) {
			emissionsTable = new JSortedTable(getSourcesModel()) {

				private static final long serialVersionUID = 1L;

				// Repaints the whole table after an editor closes so the edited cell is drawn
				// fresh.
				@Override
				public void removeEditor() {
					super.removeEditor();
					repaint();
				}
			};
			emissionsTable.setColumnToolTips(COLUMN_HITS);
			emissionsTable.setPreferredColumnWidths(COLUMN_WIDTHS);
			emissionsTable.setColumnSelectionAllowed(true);
			if (isEditable()) {
				emissionsTable.addKeyListener((KeyListener) getSourcesModel());
				emissionsTable.getSelectionModel().addListSelectionListener(
						(ListSelectionListener) getSourcesModel());
				emissionsTable.addAction(getAddAction());
				emissionsTable.addAction(getDelAction());
				emissionsTable.setDefaultEditor(Equipment.class,
						new ComboBoxCellEditor(getController()
								.getEquipmentList(getInventory().getNuCode()),
								false));
				emissionsTable.setDefaultEditor(Subject.class,
						new ComboBoxCellEditor(getController()
								.getSubjectList(getInventory().getNuCode()),
								false));
				emissionsTable.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_SPACE
								&& (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
							e.consume();
							emissionsTable.showEditor();
						}
					}
				});
			}
			// A row-selection change updates currentEmission through selectedChange.
			emissionsTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							selectedChange();
						}
					});
			// A move to another column in the same row does not fire the row listener, so this
			// listener separately re-enables selection for the name and subject columns.
			emissionsTable.getColumnModel().getSelectionModel()
					.addListSelectionListener(new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							int row = emissionsTable.getSelectedRow();
							int col = emissionsTable.getSelectedColumn();
							getSelectAction().setEnabled(
									row >= 0
											&& (col == COLUMN_NAME || col == COLUMN_SUBJECT));
						}

					});
		}
		return emissionsTable;
	}

	/**
	 * Loads the current unit's pollutants for the inventory's period on first use; an error is
	 * shown and the refresh continues. The combo boxes show the unit's process and production, or
	 * are cleared and disabled when no unit is selected.
	 */
	protected void updateFields() {
		if (currentEmission != null && currentEmission.getPollutants() == null
				&& getController() != null) {
			try {
				currentEmission.setPollutants(getController()
						.getPollutantEmissList(getInventory().getNuCode(),
								getInventory().getPeriod(),
								currentEmission.getId()));
			} catch (DaoException e) {
				showError(e);
			}
		}
		if (currentEmission != null) {
			getProcessingBox().setEnabled(true);
			getProcessingBox().setSelectedItem(currentEmission.getProcessing());
			getFabricatingBox().setEnabled(true);
			getFabricatingBox()
					.setSelectedItem(currentEmission.getFabricating());
		} else {
			getProcessingBox().setSelectedIndex(-1);
			getProcessingBox().setEnabled(false);
			getFabricatingBox().setSelectedIndex(-1);
			getFabricatingBox().setEnabled(false);
		}
		pollPanel.update();
	}

	private TableModel getSourcesModel() {
		if (sourcesModel == null) {
			sourcesModel = new EmissionsModel();
		}
		return sourcesModel;
	}

	/**
	 * Created with the panel's editable flag and registers this panel as its dirty listener, so
	 * pollutant edits arrive in changeDirty.
	 */
	private EmissionUnitPollutantPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new EmissionUnitPollutantPanel(taskView, getController(),
					getInventory(), getSource(), isEditable());
			pollPanel.addDirtyListener(this);
		}
		return pollPanel;
	}

	JMenu getMethodicsMenu() {
		return getPollPanel().getMethodicsMenu();
	}

	/**
	 * Widths per column index, in the order of COLUMN_NAMES and the COLUMN_ constants below; all
	 * three sets must keep nine entries to match COLUMNS_COUNT.
	 */
	private final int[] COLUMN_WIDTHS = { 30, 30, 60, 250, 40, 250, 250, 80, 80 };

	private final String[] COLUMN_NAMES = { 
			"Одновр.",
					"Использ.",
					"Инвент.№",
					"Источник выделения", 
					"кол-во",
					"Объект",
					"Метод расчета",
					"Время, ч/сут",
					"Время, сут/год" 
					};

	private final String[] COLUMN_HITS = { 
			"Одновременность работы",
					"Признак использования источника выделения для определения выброса",
					"Инвентарный номер источника выделения",
					"Наименование, марка источника выделения",
					"Количество источников отдельных источников выделения под одним номером",
					"Наименование объекта",
					"Метод расчет или использованная методика",
					"Время работы источника выделения, ч/сутки",
					"Время работы источника выделения, сут/год" };

	/**
	 * Column indexes used by the arrays above, the model's switches and the selection-action
	 * checks.
	 */
	private static final int COLUMN_SIMUL = 0;

	private static final int COLUMN_INUSE = 1;

	private static final int COLUMN_NUMBER = 2;

	private static final int COLUMN_NAME = 3;

	private static final int COLUMN_COUNT = 4;

	private static final int COLUMN_SUBJECT = 5;

	private static final int COLUMN_METHODIC = 6;

	private static final int COLUMN_HOURS = 7;

	private static final int COLUMN_DAYS = 8;

	private static final int COLUMNS_COUNT = 9;

	/**
	 * Table model backed by the panel's list, so rows follow list changes directly.
	 */
	private class EmissionsModel extends AbstractSortedModel<EmissionUnit> {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		/**
		 * Returns null for a null entry, such as a new-row placeholder, and for any column outside
		 * the switch.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionUnit unit = getList().get(rowIndex);
			if (unit != null) {
				switch (columnIndex) {
				case COLUMN_SIMUL:
					return unit.isSimultaneity();
				case COLUMN_INUSE:
					return unit.isInUse();
				case COLUMN_NUMBER:
					return unit.getNumber();
				case COLUMN_NAME:
					return unit.getEquipment();
				case COLUMN_COUNT:
					return unit.getCount();
				case COLUMN_SUBJECT:
					return unit.getSubject();
				case COLUMN_METHODIC:
					return unit.getMethodicsName();
				case COLUMN_HOURS:
					return unit.getHours();
				case COLUMN_DAYS:
					return unit.getDays();
				}
			}
			return null;
		}

		/**
		 * The classes chosen here pick renderers and editors: Boolean gives check boxes, while
		 * Equipment and Subject pick the combo editors registered in getEmissionTable.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_SIMUL:
			case COLUMN_INUSE:
				return Boolean.class;
			case COLUMN_NAME:
				return Equipment.class;
			case COLUMN_SUBJECT:
				return Subject.class;
			case COLUMN_COUNT:
			case COLUMN_DAYS:
				return Integer.class;
			case COLUMN_HOURS:
				return Double.class;
			case COLUMN_METHODIC:
				return Subject.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		/**
		 * Every cell is editable exactly when the panel is editable.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable();
		}

		/**
		 * If the edited row is the model's null new-row placeholder, a real unit is created, added
		 * to the source, and put at that index before the value is applied. Values are cast to the
		 * types given by getColumnClass. Concurrency, usage and count flag pollutant totals. Every
		 * edit marks the unit, source and inventory dirty.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			EmissionUnit e = getList().get(rowIndex);
			if (e == null && rowIndex == getNewRow()) {
				e = new EmissionUnitDetails();
				getSource().addEmission(e);
				list.remove(rowIndex);
				list.add(rowIndex, e);
				resetNewRow();
				selectedChange();
			}
			if (e != null) {
				switch (columnIndex) {
				case COLUMN_SIMUL:
					e.setSimultaneity((Boolean) aValue);
					pollutantDirty = true;
					break;
				case COLUMN_INUSE:
					e.setInUse((Boolean) aValue);
					pollutantDirty = true;
					break;
				case COLUMN_NUMBER:
					e.setNumber((String) aValue);
					break;
				case COLUMN_NAME:
					e.setEquipment((Equipment) aValue);
					break;
				case COLUMN_COUNT:
					e.setCount((Integer) aValue);
					getPollPanel().repaint();
					pollutantDirty = true;
					break;
				case COLUMN_SUBJECT:
					e.setSubject((Subject) aValue);
					break;
				case COLUMN_HOURS:
					e.setHours(((Double) aValue));
					break;
				case COLUMN_DAYS:
					e.setDays(((Integer) aValue));
					break;
				}

				e.setDirty();

				getSource().setDirty();
				getInventory().setDirty();

				updateActions();
				getEmissionTable().repaint();
			}
		}

		@Override
		public List<EmissionUnit> getList() {
			return list;
		}

		protected JTable getTable() {
			return emissionsTable;
		}
	}

	/**
	 * Compares the selected unit by identity with the previous one, so reselecting the same unit
	 * does not refresh the pollutant panel, fields or actions.
	 */
	private void selectedChange() {
		EmissionUnit old = currentEmission;
		currentEmission = getSelectedUnit();
		if (old != currentEmission) {
			pollPanel.setCurrentUnit(currentEmission);
			updateFields();
			updateActions();
		}
	}

	public JTable getPollTable() {
		return pollPanel.getPollTable();
	}

	/**
	 * Set by edits that change pollutant amounts and read through isPollutantDirty; nothing in
	 * this class resets it.
	 */
	private boolean pollutantDirty;

	private List<EmissionSource> emissionSourcesList;

	/**
	 * Called by the pollutant panel; a dirty event propagates to the inventory, the source and the
	 * selected unit and flags pollutant totals.
	 */
	@Override
	public void changeDirty(DirtyEvent e) {
		if (e.getDirty()) {
			getInventory().setDirty();
			getSource().setDirty();
			getSelectedUnit().setDirty();
			pollutantDirty = true;
		}
	}

	public boolean isPollutantDirty() {
		return pollutantDirty;
	}

	/**
	 * Add, delete and copy run only when the inventory period is negative, the same condition that
	 * puts them on the toolbar. Delete asks for confirmation first. Exceptions from the dialogs
	 * are shown to the user rather than rethrown.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("add_emission".equals(e.getActionCommand())) {
			if (getInventory().getPeriod() < 0) {
				addEmission();
			}
		} else if ("del_emission".equals(e.getActionCommand())) {
			if (getInventory().getPeriod() < 0
					&& JOptionPane.showConfirmDialog(this,
							"Удалить источник ?", "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				delEmission();
			}
		} else if ("copy_emission".equals(e.getActionCommand())) {
			if (getInventory().getPeriod() < 0) {
				copyEmission();
			}
		} else if (SELECT_VALUE_ACTION.equals(e.getActionCommand())) {
			try {
				selectFromQualifiers();
			} catch (WeldalinException ex) {
				showError(ex);
			}
		} else if (SELECT_UNIT_ACTION.equals(e.getActionCommand())) {
			try {
				selectUnit();
			} catch (WeldalinException ex) {
				showError(ex);
			}
		} else if ("workmode".equals(e.getActionCommand())) {
			try {
				showWorkModes();
			} catch (WeldalinException ex) {
				showError(ex);
			}
		} else if ("gas_cleaning".equals(e.getActionCommand())) {
			try {
				showGasCleaning();
			} catch (DaoException ex) {
				showError(ex);
			}
		}
	}

}
