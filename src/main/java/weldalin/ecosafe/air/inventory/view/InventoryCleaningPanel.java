/*
 * Shows and edits the gas-cleaning installations of the currently selected emission source: a top
 * table lists the installations and a bottom table lists the pollutants cleaned by the selected
 * one, split vertically. setSource loads the source's installation list through the controller on
 * first use and copies its non-deleted entries into the shared list field that backs the top
 * model. Selecting a row in the top table sets currentGasCleaning, which the bottom model reads.
 * Toolbar commands reach actionPerformed by command string, every edit marks the inventory dirty,
 * and pollutant changes recompute the source's per-pollutant kpdF values.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.TaskShell;
import weldalin.common.air.IPollutant;
import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.CleaningPollutants;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.GasCleaningDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Панель для отображения и редактирования списка ГОУ ИЗА
 */
public class InventoryCleaningPanel extends InventoryChildPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Property key for the split-pane divider position; initialize reads it and saveProperties
	 * writes it back.
	 */
	private static final String CLEANING_PANEL_DIVIDER = "CleaningPanel.divider";
	
	private JPanel topPanel;
	private JPanel		pollPanel;
	private TableModel	sourcesModel;
	private JSortedTable	gasCleaningTable;
	/**
	 * Installation selected in the top table, or null after setSource or when no row is selected;
	 * PollsModel reads it, so the bottom table has no rows while it is null.
	 */
	private GasCleaning currentGasCleaning;
	
	private ToolBar toolBar;
	private Action addAction;
	private Action delAction;

	private JPanel			centerPanel;
	private JPanel			gasCleaningPanel;
	private JSplitPane		jSplitPane;
	private Action			delPollAction;
	private Action			addPollAction;
	private JToolBar		pollToolBar;
	private JSortedTable		pollTable;
	private TableModel		pollsModel;
	/**
	 * Built on first use and reused afterwards, so the controller's equipment list is fetched only
	 * once per panel.
	 */
	private CleaningEquipmentsDlg selectDlg;
	private Action copyAction;
	private Action selectAction;
	private Action passportAction;
	
	/**
	 * Open passport window and the installation it was built for; actionPerformed compares them to
	 * decide whether to reuse the window or replace it.
	 */
	private Window passportGouFrame;
	private GasCleaning passportGasCleaning;

	/**
	 * Non-deleted installations of the current source in display order; top-table row numbers
	 * index it directly, so add, copy and delete change it together with the source's own list.
	 */
	private List<GasCleaning> list = new ArrayList<GasCleaning>();
	
	public InventoryCleaningPanel(TaskShell taskShell, Inventory inventory,	InventoryController ctrl, boolean editable) {
		super(taskShell, inventory, ctrl, editable);
		initialize();
	}

	@Override
	public InventoryController getController() {
		return (InventoryController) super.getController();
	}
	
	/**
	 * The panels must be built before the divider is read; the location already set on the split
	 * pane (300) is passed as the fallback when no saved value exists.
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		
		int i = taskShell.getProperty(CLEANING_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
		getJSplitPane().setDividerLocation(i);
		
		// With no source yet, updateActions leaves the add action disabled.
		updateActions();
		updateCountLabel();
	}
	
	/**
	 * Forwarded to both tables so listeners also hear about focus inside either table, not only on
	 * the panel.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener(l);
		getGasCleaningTable().addFocusListener(l);
		getPollTable().addFocusListener(l);
	}
	
	/**
	 * The count label is inherited and may be absent; the row count equals the size of list.
	 */
	protected void updateCountLabel() {
		if (getCountLabel() != null) {
			getCountLabel().setText("Количество ГОУ:  " + getGasCleaningTable().getRowCount());
		}
	}
	
	public void saveProperties() {
		super.saveProperties();
		taskShell.setProperty(CLEANING_PANEL_DIVIDER, getJSplitPane().getDividerLocation());
	}
	
	public void selectEmissionSource(EmissionSourceEvent e) {
		setSource(e.getEmissionSource());
	}
	
	/**
	 * Clearing currentGasCleaning first keeps the bottom table from showing the previous source's
	 * pollutants. A null list on the source means it was never loaded, so it is fetched once by
	 * year, period, NU code and source number and cached on the source. Deleted entries stay in
	 * the source's list but are filtered out here. row stays -1 when there is no source or no
	 * non-deleted entry.
	 */
	public void setSource(EmissionSource source) {
		super.setSource(source);
		currentGasCleaning = null;
		
		int row = -1;
		list.clear();
		if (currentSource != null) {
			if (currentSource.getGasCleaningList() == null) {
				currentSource.setGasCleaningList(
					getController().getGasCleaningList(
						getInventory().getYear(),
						getInventory().getPeriod(),
						getInventory().getNuCode(), 
						currentSource.getNumber()));
			}
			if (currentSource.getGasCleaningList() != null  && 
					currentSource.getGasCleaningList().size() > 0) {
				for (GasCleaning gc : currentSource.getGasCleaningList()) {
					if (!gc.isDeleted()) {
						list.add(gc);
					}
				}
			}
			if (list.size() > 0) {
				row = 0;
			}
		}
		updateGasCleaningTable(row);
	}


	// toolbars
	JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoSourcePanel(), BorderLayout.SOUTH);
		}		
		return topPanel;
	}

	/**
	 * Editing actions appear only in editable mode; the passport action is added in both modes.
	 */
	JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			if (isEditable()) {
				toolBar.add(getAddAction());
				toolBar.add(getCopyAction());
				toolBar.add(getDelAction());
				toolBar.addSeparator();
				toolBar.add(getSelectAction());
			}
			toolBar.add(getPassportAction());
		}
		return toolBar;
	}

	/**
	 * All toolbar actions use this panel as listener, and the strings given here are the ones
	 * actionPerformed compares against.
	 */
	public Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new EcosafeBaseAction("select_value", this);
		}
		return selectAction;
	}
	
	public Action getAddAction() {
		if (addAction == null) {
			addAction = new InventoryBaseAction("add_cleaning", this);
		}
		return addAction;
	}
	
	public Action getCopyAction() {
		if (copyAction == null) {
			copyAction = new InventoryBaseAction("copy_cleaning", this);
		}
		return copyAction;
	}
	
	public Action getDelAction() {
		if (delAction == null) {
			delAction = new InventoryBaseAction("del_cleaning", this);
		}
		return delAction;
	}

	public Action getPassportAction() {
		if (passportAction == null) {
			passportAction = new InventoryBaseAction("gou_passport", this);
		}
		return passportAction;
	}
	
	// актины
	protected void delGasCleaning() {
		int row = getGasCleaningTable().getSelectedRow();
		if (row >= 0 && row < list.size()) {
			GasCleaning gc = list.remove(row);
			getSource().deleteGasCleaning(gc);

			getSource().getPollutantsWithCleanInfo();
			getInventory().setDirty();
			
			getGasCleaningTable().clearSelection();
			
			if (row > 0) row--;
			if (row >=  list.size()) {
				row = list.size() - 1;
			}
			updateGasCleaningTable(row);
			for (IPollutant poll : getSource().getPollutants()) {
				updateKpdf(poll.getCode());
			}
		}
	}
	
	/**
	 * A null result means the dialog was cancelled. Each chosen equipment becomes a new
	 * GasCleaningDetails added to the source and to list. row holds the old count, so the first
	 * new row gets selected; with 3 rows and 2 additions, row 3 is selected.
	 */
	void addGasCleaning() throws WeldalinException {
		List<CleaningEquipment> equipments = selectCleaningEquipments();
		if (equipments != null) {
			int row = getGasCleaningTable().getRowCount();
			for (CleaningEquipment a : equipments) {
				GasCleaningDetails e = new GasCleaningDetails(0);
				e.setCleaningEquipment(a);
				getSource().addGasCleaning(e);
				list.add(e);
			}
	
			getInventory().setDirty();
			updateGasCleaningTable(row);
		}
	}

	/**
	 * Only GasCleaningDetails entries can get new equipment, and only the first chosen item is
	 * used. Confirming with nothing chosen still marks the source and inventory dirty and
	 * refreshes the tables.
	 */
	void selectGasCleaning() throws WeldalinException {
		int row = getGasCleaningTable().getSelectedRow();
		if (row >= 0) {
			GasCleaning e = list.get(row);
			if (e instanceof GasCleaningDetails) {
				List<CleaningEquipment> equipments = selectCleaningEquipments();
				if (equipments != null) {
					if (equipments.size() > 0) {
						CleaningEquipment a = equipments.get(0);
						e.setDirty();
						((GasCleaningDetails) e).setCleaningEquipment(a);
					}
			
					getSource().setDirty();
					getInventory().setDirty();
					updateGasCleaningTable(row);
					
				}
			}
		}
	}

	/**
	 * The clone goes to the end of both lists and is selected as the last row. The kpdF of every
	 * source pollutant is then recomputed with the copy included.
	 */
	void copyGasCleaning() throws WeldalinException {
		int row = getGasCleaningTable().getSelectedRow();
		if (row >= 0) {
			GasCleaning old = list.get(row);
			// клонируем gasCleaning
			GasCleaning newGC = (GasCleaning) old.clone();
			getSource().addGasCleaning(newGC);
			list.add(newGC);
			
			getInventory().setDirty();
			updateGasCleaningTable(getGasCleaningTable().getRowCount() - 1);
			for (IPollutant poll : getSource().getPollutants()) {
				updateKpdf(poll.getCode());
			}

		}
	}
	
	/**
	 * The cast requires the panel's window to be a JFrame. isOk is read right after setVisible,
	 * and null is returned when the dialog was not confirmed.
	 */
	private List<CleaningEquipment> selectCleaningEquipments() throws WeldalinException {
		if (selectDlg == null) {
			JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
			selectDlg = new CleaningEquipmentsDlg(frame, getController().getCleaningEquipmentList());
		}
			
		selectDlg.setVisible(true);
		if (selectDlg.isOk()) {
			return selectDlg.getSelectedList(); 
		}
		return null;
	}
	
	/**
	 * revalidate and repaint make the table reread list, since these callers fire no model events.
	 * changeSelection triggers the selection listener, which updates currentGasCleaning, and
	 * updatePollTable then refreshes the bottom table and the action states.
	 */
	private void updateGasCleaningTable(int row) {
		getGasCleaningTable().clearSelection();
		getGasCleaningTable().revalidate();
		getGasCleaningTable().repaint();
		getGasCleaningTable().changeSelection(row, 0, false, false);
		updatePollTable();
		updateCountLabel();
	}
	
	/**
	 * Nothing changes in read-only mode. Add needs a source; delete, copy and add-pollutant need a
	 * selected installation; delete-pollutant needs a selected pollutant row.
	 */
	private void updateActions() {
		if (isEditable()) {
			int row = getGasCleaningTable().getSelectedRow();
			getAddAction().setEnabled(getSource() != null);
			getDelAction().setEnabled(row >= 0);
			getCopyAction().setEnabled(row >= 0);
			getAddPollAction().setEnabled(row >= 0);
			
			row = getPollTable().getSelectedRow();
			getDelPollAction().setEnabled(row >= 0);
		}
	}
	
	// center panel
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getJSplitPane(),  BorderLayout.CENTER);
		}
		return centerPanel;
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			jSplitPane.setDividerLocation(300);
			jSplitPane.setTopComponent(getGasCleaningPanel());
			jSplitPane.setBottomComponent(getPollPanel());
		}
		return jSplitPane;
	}
	
	// Top panel
	private JPanel getGasCleaningPanel() {
		if (gasCleaningPanel == null) {
			gasCleaningPanel = new JPanel();
			gasCleaningPanel.setLayout(new BorderLayout());
			gasCleaningPanel.add(new ScrollPane(getGasCleaningTable()), BorderLayout.CENTER);
		}
		return gasCleaningPanel;
	}

	/**
	 * removeEditor repaints so a finished edit and the columns recomputed from it show at once. In
	 * editable mode Ctrl+Space opens the editor on the current cell. The selection listener
	 * updates currentGasCleaning and refreshes the bottom table only when the installation
	 * changes, so moving between columns of one row does not reload it.
	 */
	JTable getGasCleaningTable() {
		if (gasCleaningTable == null) {
			gasCleaningTable = new JSortedTable(getSourcesModel()) {
				private static final long serialVersionUID = 1L;
				public void removeEditor() {
					super.removeEditor();
					repaint();
				}
			};
			gasCleaningTable.setColumnToolTips(COLUMN_HITS);
			gasCleaningTable.setColumnWidths(COLUMN_WIDTHS);
			gasCleaningTable.setColumnSelectionAllowed(true);
			gasCleaningTable.setFont(getFont());
			if (isEditable()) {
				gasCleaningTable.addAction(getAddAction());
				gasCleaningTable.addAction(getDelAction());

				// ctrl + space
				gasCleaningTable.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_SPACE && 
								(e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
							e.consume();
							gasCleaningTable.showEditor();
						}
					}
				});
			}
			gasCleaningTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					GasCleaning old = currentGasCleaning;
					currentGasCleaning = null;
					int row = gasCleaningTable.getSelectedRow();
					if (row >= 0) {
						currentGasCleaning = list.get(row);
						
						if (old != currentGasCleaning) {
							updatePollTable();
						}
					}
				}
			});
			if (gasCleaningTable.getModel().getRowCount() > 0) {
				gasCleaningTable.setRowSelectionInterval(0, 0);
			}
		}		
		return gasCleaningTable;
	}
	
	protected void updatePollTable() {
		getPollTable().revalidate();
		getPollTable().repaint();
		updateActions();
	}

	private TableModel getSourcesModel() {
		if (sourcesModel == null) {
			sourcesModel = new GasCleaningModel();
		}
		return sourcesModel;
	}
	
	// Bottom panel
	private JPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new JPanel();
			pollPanel.setLayout(new BorderLayout());
			pollPanel.add(getPollToolBar(), BorderLayout.NORTH);
			pollPanel.add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
		}
		return pollPanel;
	}

	private JToolBar getPollToolBar() {
		if (pollToolBar == null) {
			pollToolBar = new JToolBar();
			pollToolBar.setFloatable(false);
			// Pollutant buttons are added only in editable mode with a controller; updateActions
			// enables them by the current selection.
			if (isEditable() && getController() != null) {
				pollToolBar.add(getAddPollAction());
				pollToolBar.add(getDelPollAction());
			}
		}
		return pollToolBar;
	}
	
	/**
	 * Handled here rather than in actionPerformed; a WeldalinException is shown to the user.
	 */
	public Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new InventoryBaseAction("add_poll") {
				private static final long serialVersionUID = 1L;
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
	
	/**
	 * Deletes only after the user confirms.
	 */
	public Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new InventoryBaseAction("del_poll") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					if (JOptionPane.showConfirmDialog(InventoryCleaningPanel.this, 
						"Удалить вещество ?", "Удаление", 
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						delPollutant();
					}
				}
			};
		}
		return delPollAction;
	}
	
	/**
	 * Relies on a selected installation, which updateActions enforces by enabling this action only
	 * then. Each chosen substance is wrapped as CleaningPollutants with its code and name. row is
	 * the old count, so the first added pollutant becomes selected.
	 */
	protected void addPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			int row = getPollTable().getRowCount();
			for (ISubstance a : pollutants) {
				getCurrentGasCleaning().addPollutant(new CleaningPollutants(a.getCode(), a.getName()));
			}
	
			getCurrentGasCleaning().setDirty();
			getSource().setDirty();
			getInventory().setDirty();

			getPollTable().getSelectionModel().setSelectionInterval(row, row);
			updatePollTable();
			getPollTable().requestFocus();
		}
	}
	
	/**
	 * The dialog receives the source's pollutants and the installation's current cleaning
	 * pollutants. A new dialog is made for each call and disposed in finally, even if reading the
	 * selection throws.
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
		PollutantsDlg selectPollutantsDlg = 
			new PollutantsDlg(frame, getSource().getPollutants(), 
					getCurrentGasCleaning().getCleaningPollutants());
		try {
			selectPollutantsDlg.setVisible(true);
			if (!selectPollutantsDlg.isOk()) return null;
			return selectPollutantsDlg.getSelectedList(); 
		} finally {
			selectPollutantsDlg.dispose();
		}
	}
	
	/**
	 * The source-level kpdF for the removed code is recomputed. Selection moves up one row and is
	 * set only if that row still exists: removing the only pollutant leaves nothing selected.
	 */
	protected void delPollutant() {
		int row = getPollTable().getSelectedRow();
		if (row >= 0) {
			CleaningPollutant poll = 
				getCurrentGasCleaning().getCleaningPollutants().remove(row); 
			if (poll != null) {
				updateKpdf(poll.getCode());
			}
			
			getCurrentGasCleaning().setDirty();
			getInventory().setDirty();
			getSource().setDirty();
			
			getSource().getPollutantsWithCleanInfo();
			
			getPollTable().clearSelection();
			
			if (row > 0) row--;
			if (row <  getCurrentGasCleaning().getCleaningPollutants().size()) {
				getPollTable().getSelectionModel().setSelectionInterval(row, row);
			}
			updatePollTable();
			getPollTable().requestFocus();
		}
	}

	JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(getPollsModel());
			pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
			pollTable.setColumnWidths(COLUMN_POLLS_WIDTHS);
			pollTable.setColumnSelectionAllowed(true);
			if (isEditable()) {
				pollTable.addAction(getAddPollAction());
				pollTable.addAction(getDelPollAction());
				pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateActions();
					}});
			}
		}
		return pollTable;
	}

	private TableModel getPollsModel() {
		if (pollsModel == null) {
			pollsModel = new PollsModel();
		}
		return pollsModel;
	}

	private GasCleaning getCurrentGasCleaning() {
		return currentGasCleaning;
	}

	/**
	 * Writes the source's aggregate getKpdf value for the code into the source's PollutantES
	 * entry; skipped when the source has no such pollutant.
	 */
	private void updateKpdf(int code) {
		PollutantES pes = getSource().getPollutant(code);
		if (pes != null) {
			pes.setKpdF(getSource().getKpdf(code));
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if ("add_cleaning".equals(e.getActionCommand())) {
			try {
				addGasCleaning();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else if ("copy_cleaning".equals(e.getActionCommand())) {
			try {
				copyGasCleaning();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else if ("del_cleaning".equals(e.getActionCommand())) {
			// Deletion of an installation needs a yes from the user.
			if (JOptionPane.showConfirmDialog(this, 
					"Удалить газоочистную установку ?", "Удаление",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				delGasCleaning();
			}
		} else if ("select_value".equals(e.getActionCommand())) {
			try {
				selectGasCleaning();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else 	if ("gou_passport".equals(e.getActionCommand())) {
			if (currentGasCleaning != null) {
				try {
					// The passport window is reused while the same installation is selected. For a
					// different one, an open window is closed as its close button does (asking
					// about unsaved changes), and a new window is built once it is closed.
					if (passportGouFrame != null && passportGasCleaning != currentGasCleaning) {
						if (passportGouFrame.isDisplayable())
							passportGouFrame.dispatchEvent(new WindowEvent(passportGouFrame, WindowEvent.WINDOW_CLOSING));
						// Checked again because the close handler may keep the window open; only a
						// window no longer displayable is dropped.
						if (!passportGouFrame.isDisplayable())
							passportGouFrame = null;
					}
					if (passportGouFrame == null) {
						// passportGasCleaning changes only when a new window is built. A
						// DaoException raised while building it is shown as an error.
						passportGouFrame = new PassportGouFrame(getTaskShell(), getController(), currentGasCleaning, getInventory().getNuCode());
						passportGasCleaning = currentGasCleaning;
					}				
					passportGouFrame.setVisible(true);
				} catch (DaoException e1) {
					showError(e1);
				}
			}
		}
	}
	
	/* Table Model */
	private static final int[] COLUMN_WIDTHS = {-1, 80, 80, 80, 120, 150	};
	private static final String[] COLUMN_NAMES = {
		"Наименование ГОУ", "Время Г", "Время Т", "КОГ, %", "№ паспорта"};
	private static final String[] COLUMN_HITS = {
		"Наименование газоочистной установки",
		"Время работы газоочистных установок, ч",
		"Время работы технологического оборудования, ч",
		"Коэффициент обеспеченности газоочисткой, %",
		"Номер паспорта (сертификата)"};
	/**
	 * These indices must stay in step with COLUMN_NAMES and COLUMN_HITS.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_TIME = 1;
	private static final int COLUMN_TIMEEQ = 2;
	private static final int COLUMN_KPD = 3;
	private static final int COLUMN_PASSPORT = 4;
	private static final int COLUMNS_COUNT = 5;

	/**
	 * Rows come from list; getList returns null while there is no source.
	 */
	private class GasCleaningModel extends AbstractSortedModel<GasCleaning> {
		private static final long serialVersionUID = 1L;
		public int getColumnCount() {return COLUMNS_COUNT;}
		public Object getValueAt(int rowIndex, int columnIndex) {
			GasCleaning gc = getList().get(rowIndex);
			if (gc != null)	{
				switch (columnIndex) {
				case COLUMN_NAME: return gc.getCleaningEquipment();
				case COLUMN_TIME: return gc.getWorkTime();
				case COLUMN_TIMEEQ: return gc.getWorkTimeEq();
				case COLUMN_KPD: return gc.getKpd();
				case COLUMN_PASSPORT: return gc.getNumPassport();
				}
			}
			return null;
		}
		/**
		 * The KOG column falls to the default and is typed Double, matching the cast in
		 * setValueAt.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME: return CleaningEquipment.class;
			case COLUMN_TIME: 
			case COLUMN_TIMEEQ: return Integer.class;
			case COLUMN_PASSPORT: return String.class;
			default: return Double.class;
			}
		}
		public String getColumnName(int column) {return COLUMN_NAMES[column];}
		/**
		 * Name and passport are read-only; both work times and KOG can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (isEditable() && columnIndex != COLUMN_NAME && 
					columnIndex != COLUMN_PASSPORT) {
				return true;
			}
			return false;
		}
		/**
		 * A null value is stored as 0. Editing either time recomputes KOG as workTime / workTimeEq
		 * * 100, rounded to 2 places: 6000 h over 8000 h gives 75.0. Editing KOG recomputes the
		 * work time instead, so 8000 h at 62.5 gives 5000. When workTimeEq is 0 or less, the
		 * derived value is left as it was, which avoids dividing by zero.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			GasCleaning e = getList().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_TIME: 
				e.setWorkTime(aValue != null ? (Integer)aValue : 0); 
				
				if (e.getWorkTimeEq() > 0) {
					e.setKpd(Utilities.round(
							(double) e.getWorkTime() / e.getWorkTimeEq() * 100., 2));
				}
				break;
			case COLUMN_TIMEEQ: 
				e.setWorkTimeEq(aValue != null ? (Integer)aValue : 0);

				if (e.getWorkTimeEq() > 0) {
					e.setKpd(Utilities.round(
							(double) e.getWorkTime() / e.getWorkTimeEq() * 100., 2));
				}
				break;
			case COLUMN_KPD: 
				e.setKpd(aValue != null ? (Double)aValue : 0);

				if (e.getWorkTimeEq() > 0) {
					e.setWorkTime((int) Utilities.round(
							e.getWorkTimeEq() * e.getKpd() / 100.));
				}
				break;
			}

			// Any edit marks the installation, source and inventory dirty; the repaint shows the
			// recomputed column.
			e.setDirty();
			
			getSource().setDirty();
			getInventory().setDirty();
			updateActions();
			getGasCleaningTable().repaint();
		}
		
		@Override
		public List<GasCleaning> getList() {
			return currentSource != null ? list : null;
		}
		protected JTable getTable() {return gasCleaningTable;}
	};
	
	// ----------------------------- полютанты -------------------------------
	private static final int[] COLUMN_POLLS_WIDTHS = {60, -1, 120, 120, 120	};
	private static final String[] COLUMN_POLLS_NAMES = {"Код ЗВ",
		"Наименование ЗВ", "Ст. оч. пр., %", "Ст. оч. ф., %", "Обезврежено, %"};
	private static final String[] COLUMN_POLLS_HITS = {
		"Код загрязняющего вещества",
		"Наименование загрязняющего вещества",
		"Степень очистки проектная, %",
		"Степень очистки средняя эксплуатационная,  %",
		"Обезврежено или утилизировано из уловленных, %"};
	private static final int COLUMN_POLL_CODE= 0;
	private static final int COLUMN_POLL_NAME = 1;
	private static final int COLUMN_POLL_KPDP = 2;
	private static final int COLUMN_POLL_KPDF = 3;
	private static final int COLUMN_POLL_UTIL = 4;
	private static final int COLUMNS_POLL_COUNT = 5;

	/**
	 * Rows are the cleaning pollutants of currentGasCleaning; there are none while no installation
	 * is selected.
	 */
	private class PollsModel extends AbstractSortedModel<CleaningPollutant> {
		private static final long serialVersionUID = 1L;
		public int getColumnCount() {return COLUMNS_POLL_COUNT;}
		public Object getValueAt(int rowIndex, int columnIndex) {
			CleaningPollutant poll = 
				getCurrentGasCleaning() != null ? 
					getCurrentGasCleaning()
						.getCleaningPollutants().get(rowIndex) : 
					null;
			if (poll != null) {
				switch (columnIndex) {
				case COLUMN_POLL_CODE: return poll.getCode();
				case COLUMN_POLL_NAME: return poll.getName();
				case COLUMN_POLL_KPDP: return poll.getKpdP();
				case COLUMN_POLL_KPDF: return poll.getKpdF();
				case COLUMN_POLL_UTIL: return poll.getUtil();
				}
			}
			return null;
		}
		/**
		 * The three percentage columns are Float, which the casts in setValueAt depend on.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_POLL_CODE: return Integer.class;
			case COLUMN_POLL_NAME: return String.class;
			default:
				return Float.class;
			}
		}
		public String getColumnName(int column) {return COLUMN_POLLS_NAMES[column];}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (isEditable() && columnIndex != COLUMN_POLL_CODE && 
					columnIndex != COLUMN_POLL_NAME) {
				return true;
			}
			return false;
		}
		
		/**
		 * Entries are cast to CleaningPollutants, so the list must hold that type. Null values
		 * become 0. A kpdF edit also calls getPollutantsWithCleanInfo, and any edit then
		 * recomputes the source-level kpdF for that pollutant code.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			CleaningPollutants poll = 
				getCurrentGasCleaning() != null ? 
						(CleaningPollutants) getCurrentGasCleaning()
							.getCleaningPollutants()
							.get(rowIndex) : 
							null;
			if (poll != null) {
				switch(columnIndex) {
				case COLUMN_POLL_KPDP: 
					poll.setKpdP(aValue != null ? (Float)aValue : 0); 
					break;
				case COLUMN_POLL_KPDF: 
					poll.setKpdF(aValue != null ? (Float)aValue : 0);
					getSource().getPollutantsWithCleanInfo();
					break;
				case COLUMN_POLL_UTIL:
					poll.setUtil(aValue != null ? (Float)aValue : 0);
					break;
				}
				
				updateKpdf(poll.getCode());
				
				getCurrentGasCleaning().setDirty();
				getSource().setDirty();
				getInventory().setDirty();
				updateActions();
			}
		}
		
		@Override
		public List<CleaningPollutant> getList() {
			return getCurrentGasCleaning() != null ? 
					getCurrentGasCleaning().getCleaningPollutants() : null;
		}
		protected JTable getTable() {return pollTable;}
	};
}
