/*
 * Shows the pollutants of one emission source in an editable sorted table, or the summed emissions
 * of several sources in a read-only view. Source-selection events set the current source or source
 * list, stop any open cell edit and call update(). update() loads missing pollutant lists through
 * the controller, totals them by code when several sources are selected, relabels the last column
 * and refreshes the table and action states. The PollsModel reads rows from getPollList() and
 * writes edits back into the current source's list, marking the source and the inventory dirty.
 * The cleaning toggle changes which values the two emission columns show and edit.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorSet;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.Pollutant;
import weldalin.common.view.ColorSetWindow;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionSourcesListEvent;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel that listens for single-source and multi-source selection events from the sources
 * list.
 */
public class InventoryPollPanel extends InventoryChildPanel implements
		SourcesListSelectedListener {

	private static final long serialVersionUID = 1L;

	private Action delPollAction;
	private Action addPollAction;
	private JSortedTable pollTable;
	private JToolBar pollToolBar;
	private PollsModel pollsModel;
	private PollutantsDlg selectPollutantsDlg;
	private Action selectPollAction;
	private TaskView taskView;
	private InventoryBaseAction listMethodicAction;
	/**
	 * Rows built by update() in multi-source mode; each entry is a new PollutantESDetails, so the
	 * sources' own pollutant objects are left unchanged.
	 */
	private List<PollutantES> pollutantList;
	/**
	 * True after a list event and false after a single-source event; it makes isEditable() false
	 * and makes getPollList() return the aggregated list.
	 */
	private boolean multiSelect;
	private List<EmissionSource> emissionSourceList;
	/**
	 * Pollutant of the last valid selected row, set in updateActions(); it keeps its old value
	 * when no row is selected.
	 */
	private PollutantES currentPoll;
	/**
	 * When true, the emission columns show and edit the before-cleaning values, and the green
	 * highlight for cleaned pollutants is not drawn.
	 */
	private boolean showWithoutCleaning = false;
	private InventoryBaseAction viewGOUAction;
	private InventoryBaseAction legendWindowAction;
	private ColorSetWindow legendWindow;

	/**
	 * Builds the panel with no task view. The toolbar is added only when a controller exists, and
	 * the initial action states are set last.
	 */
	public InventoryPollPanel(TaskShell taskShell, Inventory inventory,
			InventoryController controller, boolean editable) {
		super(taskShell, inventory, controller, editable);
		taskView = null;
		if (getController() != null)
			add(getPollToolBar(), BorderLayout.NORTH);

		add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
		updateActions();
	}

	/**
	 * The task view must be non-null because its shell is read at once; it is later passed to the
	 * pollutant selection dialog.
	 */
	public InventoryPollPanel(TaskView taskView, Inventory inventory,
			InventoryController controller, boolean editable) {
		super(taskView.getTaskShell(), inventory, controller, editable);
		this.taskView = taskView;
		if (getController() != null)
			add(getPollToolBar(), BorderLayout.NORTH);

		add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
		updateActions();
	}

	protected List<PollutantES> getPollutantList() {
		if (pollutantList == null)
			pollutantList = new ArrayList<PollutantES>();
		return pollutantList;
	}

	@Override
	public InventoryController getController() {
		return (InventoryController) super.getController();
	}

	/**
	 * Commits the pending cell edit to the old source, or discards it if it does not validate,
	 * before the rows change underneath the editor.
	 */
	public void selectEmissionSource(EmissionSourceEvent e) {
		if (getPollTable().isEditing()
				&& !getPollTable().getCellEditor().stopCellEditing())
			getPollTable().getCellEditor().cancelCellEditing();

		multiSelect = false;
		// currentSource is inherited; update() loads its pollutant list on first use.
		currentSource = e.getEmissionSource();
		update();
	}

	/**
	 * Leaves currentSource unchanged; the new list is aggregated in update() and editing is turned
	 * off through multiSelect.
	 */
	public void selectEmissionSourcesList(EmissionSourcesListEvent e) {
		if (getPollTable().isEditing()
				&& !getPollTable().getCellEditor().stopCellEditing())
			getPollTable().getCellEditor().cancelCellEditing();

		emissionSourceList = e.getEmissionSourcesList();
		multiSelect = true;
		update();
	}

	/**
	 * Built once and cached, so the edit buttons depend on isEditable() at first creation, which
	 * happens in the constructor while multiSelect is still false.
	 */
	public JToolBar getPollToolBar() {
		if (pollToolBar == null) {
			pollToolBar = new JToolBar();
			pollToolBar.setFloatable(false);
			pollToolBar.setRollover(true);
			if (isEditable()){
				pollToolBar.add(getAddPollAction());
				pollToolBar.add(getDelPollAction());
				pollToolBar.add(getSelectPollAction());
				pollToolBar.addSeparator();
			}
			pollToolBar.add(getViewGOU());
			pollToolBar.addSeparator();
			pollToolBar.add(getLegendWindowAction());
		}
		return pollToolBar;
	}

	private Action getLegendWindowAction() {
		if (legendWindowAction == null) {
			legendWindowAction = new InventoryBaseAction("legend_window") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showLegendWindow();
				}

			};
		}

		return legendWindowAction;
	}

	/**
	 * The legend window is created once from the inventory's colour set and reused; after OK only
	 * a repaint is needed, because prepareRenderer reads the colour set on every cell.
	 */
	private void showLegendWindow() {
		if (legendWindow == null) {
			ColorSet cSet = getInventory().getColorSet();
			legendWindow = new ColorSetWindow(cSet);
		}
		legendWindow.setModal(true);
		legendWindow.setVisible(true);
		if (legendWindow.isOk()) {
			updateColorLegend();
		}
	}

	private Action getViewGOU() {
		if (viewGOUAction == null) {
			viewGOUAction = new InventoryBaseAction("view_gou") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Flips the view mode and updates the tooltip and icon to describe the mode
					// now shown. The table is repainted because getValueAt and prepareRenderer
					// read the flag.
					showWithoutCleaning = !showWithoutCleaning;
					if (showWithoutCleaning) {
						viewGOUAction
								.putValue(
										SHORT_DESCRIPTION,
										"Данные о выбросах без учета очистки на ГОУ");
						viewGOUAction.putValue(Action.SMALL_ICON, 
								InventoryResources.getInstance().getIcon("no_gas_cleaning.png"));
					} else {
						viewGOUAction
								.putValue(
										SHORT_DESCRIPTION,
										"Данные о выбросах с учетом очистки на ГОУ");
						viewGOUAction.putValue(Action.SMALL_ICON, 
								InventoryResources.getInstance().getIcon("gas_cleaning.png"));
					}
					getPollTable().revalidate();
					getPollTable().repaint();
				}
			};
		}
		return viewGOUAction;
	}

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

	public Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new InventoryBaseAction("del_poll") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// showConfirmDialog returns 0 (YES_OPTION) when the user confirms deletion.
					if (JOptionPane
							.showConfirmDialog(InventoryPollPanel.this,
									"Удалить вещество ?", "Удаление",
									JOptionPane.YES_NO_OPTION) == 0) {
						delPollutant();
					}
				}
			};
		}

		return delPollAction;
	}

	public Action getSelectPollAction() {
		if (selectPollAction == null) {
			selectPollAction = new InventoryBaseAction("select_poll") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						selectPollutant();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
			// Starts disabled; updateActions() enables it once a source is current and the panel
			// is editable.
			selectPollAction.setEnabled(false);
		}

		return selectPollAction;
	}

	public JSortedTable getPollTable() {
		if (pollTable == null) {
			pollTable = createPollTable();
		}
		return pollTable;
	}

	/**
	 * Builds the table with a renderer that colours cells by column. Marked pollutants get red
	 * text. Reference columns (code, name, danger class, both norms) get a gray background, or a
	 * norm or non-norm colour when the colour set is on. Emission columns turn green when the
	 * pollutant passed cleaning and the cleaning view is active. The selected cell always gets the
	 * selected-edit colour.
	 */
	protected JSortedTable createPollTable() {
		JSortedTable pollTable = new JSortedTable(getPollsModel()) {
			private static final long serialVersionUID = 1L;
			private final Color grayColor = new Color(236, 233, 216);

			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
					int row, int column) {
				Component result = super.prepareRenderer(renderer, row, column);

				int selRow = getSelectedRow();
				int selCol = getSelectedColumn();
				// Treats the lead cell and any cell in the selection as selected, so the selection
				// colour also follows column selection.
				boolean isSelected = (row == selRow && column == selCol)
						|| isCellSelected(row, column);

				// The view row is used directly as an index into the list behind the model.
				PollutantES item = getPollsModel().getList()
						.get(row);
				result.setForeground(item.isMarked() ? Color.red
						: isSelected ? getSelectionForeground() : getForeground());

				Color bColor = getBackground();
				IPollutantAir iPoll = getPollsModel().getList().get(row);
				switch (column) {
				case COLUMN_POLL_CODE:
				case COLUMN_POLL_NAME:
				case COLUMN_POLL_KOP:
				case COLUMN_NORM_SS:
				case COLUMN_NORM_SY:
					bColor = grayColor;
					ColorSet cSet = getInventory().getColorSet();
					if (cSet != null && cSet.isOn())
						switch (cSet.getSelectIndex()) {
						// Only selection index 0 is handled; item 0 of the map colours pollutants
						// with a norm and item 1 those without. Other indices keep the gray
						// background.
						case 0:
							if (iPoll.isNorm())
								bColor = cSet.getSelectList().getItemMap()
										.get(0).getColor();
							else
								bColor = cSet.getSelectList().getItemMap()
										.get(1).getColor();
							break;
						}
					break;
				case COLUMN_POLL_SS:
				case COLUMN_POLL_SY:
					// Green marks a positive cleaning efficiency, but only while values after
					// cleaning are shown.
					if (!showWithoutCleaning
							&& iPoll instanceof PollutantES) {
						PollutantES poll = (PollutantES) iPoll;
						if (poll.getKpdF() > 0)
							bColor = Color.green;
					}
					break;
				}
				result
						.setBackground(isSelected ? getSelectedEditedColor()
								: bColor);
				return result;
			}

			@Override
			public String getToolTipText(MouseEvent e) {
				// Gives a tooltip only over the two emission cells of pollutants with a positive
				// cleaning efficiency. It shows the amounts before and after cleaning, in t/year
				// for the annual column and g/s for the per-second column.
				String tip = null;
				Point p = e.getPoint();
				int colIndex = columnAtPoint(p);
				int rowIndex = rowAtPoint(p);

				switch (colIndex) {
				case COLUMN_POLL_SS:
				case COLUMN_POLL_SY:
					IPollutantAir iPoll = getPollsModel().getList()
							.get(rowIndex);
					if (iPoll instanceof PollutantES) {
						PollutantES poll = (PollutantES) iPoll;
						if (poll.getKpdF() > 0) {
							tip = "<html>ЗВ прошло очистку на ГОУ <br>";
							tip += " выброс до очистки "
									+ (colIndex == COLUMN_POLL_SY ? (poll
											.getBefore() + " т/год") : (poll
											.getBeforeC() + " г/сек"))
									+ " <br>";
							tip += " выброс после очистки "
									+ (colIndex == COLUMN_POLL_SY ? (poll
											.getEmissionY() + " т/год")
											: (poll.getEmissionS() + " г/сек</html>"));
						}
					}
					break;
				}
				return tip;
			}
		};
		pollTable.setColumnSelectionAllowed(true);
		pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
		pollTable.setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
		// A 32-pixel header fits the two-line HTML column names.
		pollTable.getTableHeader().setPreferredSize(new Dimension(0, 32));

		// Sorts initially by pollutant code and shows up to 11 fraction digits.
		pollTable.setSortedColumn(COLUMN_POLL_CODE);
		pollTable.setMaxFractionDigits(11);
		pollTable.resort();

		// Edit actions and the model's key and selection listeners are attached only if the panel
		// is editable when the table is created. The selection listener is what re-enables the
		// delete action.
		if (isEditable()) {
			pollTable.addAction(getAddPollAction());
			pollTable.addAction(getDelPollAction());
			pollTable.addAction(getSelectPollAction());
			pollTable.addKeyListener(getPollsModel());
			pollTable.getSelectionModel().addListSelectionListener(
					getPollsModel());
		}
		return pollTable;
	}

	/**
	 * Reads from getPollList(), so in multi-source mode it returns an aggregated row, not a
	 * source's own object.
	 */
	public PollutantES getSelectedPollutant() {
		int row = pollTable.getSelectedRow();
		if (row >= 0 && row < pollTable.getRowCount())
			return getPollList().get(row);
		return null;
	}

	protected PollsModel getPollsModel() {
		if (pollsModel == null) {
			pollsModel = createPollsModel();
		}
		return pollsModel;
	}

	protected PollsModel createPollsModel() {
		return new PollsModel();
	}

	/**
	 * Adds the substances chosen in the dialog to the end of the source list; substances already
	 * present are skipped by createPollutant. Selection moves to the old row count, which is the
	 * first appended row; for example, with 5 rows and 2 added, row 5 is selected. The open editor
	 * is removed first so it cannot write into a shifted row.
	 */
	protected void addPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			if (getPollTable().isEditing())
				getPollTable().removeEditor();

			int row = getPollTable().getRowCount();
			for (ISubstance substance : pollutants) {
				PollutantES psd = createPollutant(substance);
				if (psd != null)
					getSource().getPollutants().add(psd);
			}
			getSource().setDirty();
			getInventory().setDirty();
			getPollTable().changeSelection(row, COLUMN_POLL_CODE, false, false);

			update();
			getPollTable().requestFocus();
		}
	}

	/**
	 * Returns null when the source already holds this substance, which is checked with indexOf
	 * against the source's pollutant list. Otherwise it builds a new entry from the reference
	 * pollutant, with its settling factor and danger class, and takes the cleaning efficiency for
	 * that code from the source.
	 */
	protected PollutantES createPollutant(ISubstance substance)
			throws WeldalinException {
		if (getSource().getPollutants().indexOf(substance) < 0) {
			PollutantESDetails psd = new PollutantESDetails(substance.getCode(),
					substance.getName());
			try {
				Pollutant p = getController().getPollutantsController()
						.getPollutant(substance.getCode());
				psd.setSedFactor(p.getSedFactor());
				psd.setKpdF(getSource().getKpdf(psd.getCode()));
				psd.setDangerClass(p.getDangerClass());
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e);
			}
			return psd;
		} else
			return null;
	}

	/**
	 * Replaces the selected row with the first chosen substance and carries over its concentration
	 * and both emissions; the remaining substances are appended. For example, rows [A,B,C] with
	 * row 1 selected and a choice of [D,E] give [A,D,C,E], where D takes B's values. If the first
	 * substance is already present, the selected row stays unchanged.
	 */
	protected void selectPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null && pollutants.size() > 0) {
			if (getPollTable().isEditing())
				getPollTable().removeEditor();

			int row = getPollTable().getSelectedRow();
			if (row >= 0) {
				ISubstance poll = pollutants.remove(0);
				PollutantES newPoll = createPollutant(poll);
				if (newPoll != null) {
					PollutantES oldPoll = getSource().getPollutants().remove(
							row);
					getSource().getPollutants().add(row, newPoll);
					if (oldPoll != null) {
						newPoll.setConc(oldPoll.getConc());
						newPoll.setEmissionS(oldPoll.getEmissionS());
						newPoll.setEmissionY(oldPoll.getEmissionY());
					}
				}
			}

			for (ISubstance substance : pollutants) {
				PollutantES psd = createPollutant(substance);
				if (psd != null)
					getSource().getPollutants().add(psd);
			}
			getSource().setDirty();
			getInventory().setDirty();
			getPollTable().changeSelection(row, COLUMN_POLL_CODE, false, false);

			update();
			getPollTable().requestFocus();
		}
	}

	/**
	 * The dialog is built once, with the panel's window as owner: a Frame if it is one, otherwise
	 * a Dialog. Later calls only refresh its preselected list from the current source. Returns
	 * null when the dialog is not confirmed.
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		if (selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			try {
				if (w instanceof Frame) {
					selectPollutantsDlg = new PollutantsDlg((Frame) w,
							getTaskView(), getController()
									.getPollutantsController().getPollutants(),
							getSource().getPollutants());
				} else {
					selectPollutantsDlg = new PollutantsDlg((Dialog) w,
							getTaskView(), getController()
									.getPollutantsController().getPollutants(),
							getSource().getPollutants());
				}
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				throw new WeldalinException(e);
			}
		} else {
			selectPollutantsDlg.setSelectedList(getSource().getPollutants());
		}

		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk())
			return selectPollutantsDlg.getSelectedList();
		return null;
	}

	private TaskView getTaskView() {
		return taskView;
	}

	/**
	 * Removes the selected row and then selects the row above it, or row 0 when the first row was
	 * removed, if that row still exists. For example, deleting row 3 of 5 selects row 2, and
	 * deleting the only row leaves nothing selected.
	 */
	protected void delPollutant() {
		int row = getPollTable().getSelectedRow();
		if (row >= 0) {
			getSource().getPollutants().remove(row);
			getSource().setDirty();
			getInventory().setDirty();
			getPollTable().clearSelection();
			if (row > 0)
				row--;

			if (row < getSource().getPollutants().size()) {
				getPollTable().getSelectionModel().setSelectionInterval(row,
						row);
			}
			getPollTable().requestFocus();

			update();
		}
	}

	/**
	 * Loads the current source's pollutants once, keyed by the inventory's year, period and code
	 * and by the source number; on DaoException the error is shown and the list stays null. In
	 * multi-source mode it then rebuilds the aggregated rows.
	 */
	@Override
	public void update() {
		if (currentSource != null && currentSource.getPollutants() == null
				&& getController() != null) {
			try {
				currentSource.setPollutants(getController()
						.getPollutantESList(getInventory().getYear(),
								getInventory().getPeriod(),
								getInventory().getNuCode(),
								currentSource.getNumber()));
			} catch (DaoException e) {
				showError(e);
			}
		}
		if (multiSelect) {
			getPollutantList().clear();
			// Totals are grouped by pollutant code. For example, code 301 with 0.2 g/s in one
			// source and 0.3 g/s in another gives one row with 0.5 g/s, and annual amounts add the
			// same way. Map order is lost, but the resort below restores the table order.
			HashMap<Integer, PollutantES> map = new HashMap<Integer, PollutantES>();
			for (EmissionSource es : emissionSourceList) {
				if (es != null && es.getPollutants() == null
						&& getController() != null) {
					try {
						es.setPollutants(getController().getPollutantESList(
								getInventory().getYear(),
								getInventory().getPeriod(),
								getInventory().getNuCode(), es.getNumber()));
					} catch (DaoException e) {
						showError(e);
					}
				}
				for (PollutantES poll : es.getPollutants()) {
					PollutantES p = map.get(poll.getCode());
					if (p == null) {
						p = new PollutantESDetails(poll.getCode(), poll
								.getName(), poll.getEmissionS(), poll
								.getEmissionY());
						map.put(p.getCode(), p);
					} else {
						p.setEmissionS(p.getEmissionS() + poll.getEmissionS());
						p.setEmissionY(p.getEmissionY() + poll.getEmissionY());
					}
				}
			}
			getPollutantList().addAll(map.values());
		}

		TableColumnModel cm = getPollTable().getColumnModel();
		TableColumn column = cm.getColumn(cm.getColumnCount() - 1);
		// A period of zero or less means annual data, so the last header reads tonnes per year;
		// otherwise it gets the per-quarter label.
		if (getInventory().getPeriod() <= 0)
			column.setHeaderValue("Выброс, т/год");
		else
			column.setHeaderValue("Выброс, т/кв.");

		getPollTable().resort();
		getPollTable().revalidate();
		getPollTable().repaint();

		updateActions();
	}

	/**
	 * Add and select need an editable panel and a current source; delete also needs a selected
	 * row.
	 */
	protected void updateActions() {
		getAddPollAction().setEnabled(isEditable() && currentSource != null);
		int row = getPollTable().getSelectedRow();
		if (row >= 0 && row < getPollList().size())
			currentPoll = getPollList().get(row);

		getDelPollAction()
				.setEnabled(
						isEditable() && currentSource != null && row >= 0);
		getSelectPollAction().setEnabled(isEditable() && currentSource != null);
		
		// Forces the inventory's colour set to selection index 0 and switches it on; index 0 is
		// the only index the renderer colours.
		if (getInventory() != null) {
			getInventory().getColorSet().setSelectIndex(0);
			getInventory().getColorSet().setOn();
		}
	}

	public PollutantES getCurrentPoll() {
		return currentPoll;
	}

	/**
	 * Editing is always off in multi-source mode, because aggregated rows belong to no single
	 * source.
	 */
	@Override
	public boolean isEditable() {
		if (super.isEditable() && !multiSelect)
			return true;
		return false;
	}

	@Override
	public void updateColorLegend() {
		getPollTable().revalidate();
		getPollTable().repaint();
	}

	/**
	 * Returns null when no source is current and multi-source mode is off.
	 */
	public List<PollutantES> getPollList() {
		if (multiSelect)
			return getPollutantList();

		return getSource() != null ? getSource().getPollutants() : null;
	}

	/******************************** Constants ************************************************/ 

	  private static final int COLUMN_POLL_CODE = 0;
	  /**
	   * Column indices shared by the model, the renderer and the tooltip code; COLUMNS_POLL_COUNT
	   * must match the length of each array below.
	   */
	  private static final int COLUMN_POLL_NAME = 1;
	  private static final int COLUMN_POLL_KOP = 2;
	  private static final int COLUMN_POLL_KF = 3;
	  private static final int COLUMN_NORM_SS = 4;
	  private static final int COLUMN_NORM_SY = 5;
	  private static final int COLUMN__POLL_CONC = 6;
	  private static final int COLUMN_POLL_SS = 7;
	  private static final int COLUMN_POLL_SY = 8;
	  private static final int COLUMNS_POLL_COUNT = 9;

	  /**
	   * Preferred widths in column index order.
	   */
	  private static final int[] COLUMN_POLLS_WIDTHS =
	  {
	    60, 500, 60, 60, 80, 80, 100, 100, 100
	  };

	  /**
	   * Blank HTML lines pad the single-line names so that every header fills the same two-line
	   * height.
	   */
	  private static final String[] COLUMN_POLLS_NAMES =
	  {
	    "<html>&nbsp;<br>Код ЗВ<br>&nbsp;</html>", 
	    "<html>&nbsp;<br>Наименование ЗВ<br>&nbsp;</html>", 
	    "<html><center>Класс<br>опасности</center></html>", 
	    "<html><center>Коэф.<br>оседания</center></html>", 
	    "<html><center>Норматив,<br>г/с</center></html>", 
	    "<html><center>Норматив,<br>т/год</center></html>", 
	    "<html><center>Концентрация,<br>мг/м3</center></html>", 
	    "Выброс, г/с",
	    "Выброс, т/год"
	  };
	  

	  /**
	   * The last tooltip speaks of a period because update() switches that column between annual
	   * and quarterly labels.
	   */
	  private static final String[] COLUMN_POLLS_HITS = new String[] {
	  "Код загрязняющего вещества", // COLUMN_POLL_CODE
	  "Наименование загрязняющего вещества", // COLUMN_POLL_NAME
	  "Класс опасности загрязняющего вещества", // COLUMN_POLL_KOP
	  "Коэффициент оседания", // COLUMN_POLL_KF
	  "Норматив выброса загрязняющего вещества, г/с", // COLUMN_NORM_SS
	  "Норматив выброса загрязняющего вещества, т/год", // COLUMN_NORM_SY
	  "Концентрация загрязняющего вещества в газовоздушной смеси,  мг/м3", // COLUMN__POLL_CONC
	  "Мощность выброса загрязняющего вещества, г/с", // COLUMN_POLL_SS
	  "Мощность выброса загрязняющего вещества, т/период"// COLUMN_POLL_SY
	  };

	  /**
	   * The model maps each row to getPollList(), so it shows either the source's own pollutants
	   * or the aggregated totals. Edits always go to the current source's list.
	   */
	  protected class PollsModel extends AbstractSortedModel<PollutantES>
	  {
	    private static final long serialVersionUID = 1L;

	    public PollsModel()
	    {
	    }

	    public int getColumnCount()
	    {
	      return COLUMNS_POLL_COUNT;
	    }

	    public Object getValueAt(int rowIndex, int columnIndex)
	    {
	      // The case numbers below are the same values as the COLUMN_ constants.
	      PollutantES poll = getPollList().get(rowIndex);
	      if (poll != null)
	        switch (columnIndex)
	        {
	        case 0:
	          return poll.getCode();
	        case 1:
	          return poll.getName();
	        case 2:
	          return poll.getDangerClass();
	        case 3:
	          return poll.getSedFactor();
	        case 4:
	          // A norm of zero or less is shown as an empty cell.
	          return (poll.getPdvS() > 0 ? poll.getPdvS() : null);
	        case 5:
	          return (poll.getPdvY() > 0 ? poll.getPdvY() : null);
	        case 6:
	          return poll.getConc();
	        case 7:
	        	if (showWithoutCleaning)
	        		return poll.getBeforeC();
	        	return poll.getEmissionS();
	        case 8:
	        	if (showWithoutCleaning)
	        		return poll.getBefore();
	        	return poll.getEmissionY();
	        }
	      return null;
	    }

	    /**
	     * The column class selects the sorter and editor. Code and danger class are Integer, name
	     * is String, settling factor is Float and every other column is Double; setValueAt casts
	     * to these same types.
	     */
	    public Class<?> getColumnClass(int columnIndex)
	    {
	      switch (columnIndex)
	      {
	      case 0:
	      case 2:
	        return Integer.class;
	      case 1:
	        return String.class;
	      case 3:
	        return Float.class;
	      }
	      return Double.class;
	    }

	    public String getColumnName(int column)
	    {
	      return COLUMN_POLLS_NAMES[column];
	    }

	    public boolean isCellEditable(int rowIndex, int columnIndex)
	    {
	      // Code, settling factor, concentration and both emissions are editable; name, danger
	      // class and both norms are not. In multi-source mode nothing is editable.
	      if (isEditable() && columnIndex != 1 && columnIndex != 4 && columnIndex != 5 && columnIndex != COLUMN_POLL_KOP)
	        return true;
	      return false;
	    }

	    /**
	     * Writes to the current source's list by row index and then marks the source and inventory
	     * dirty, even when a code change was rejected.
	     */
	    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	    {
	      if (getSource() == null)
	    	  return;
	      PollutantES poll = getSource().getPollutants().get(rowIndex);
	      if (poll != null || columnIndex == COLUMN_POLL_CODE)
	        switch (columnIndex)
	        {
	        case COLUMN_POLL_CODE:
	        	// A null or zero code is ignored. A code above 9999, an unknown code or a code
	        	// already present in the source is reported as an error.
	        	int code = aValue == null ? 0 : (Integer)aValue;
	        	if (code > 0 && (poll == null || code != poll.getCode()))
	          try
	          {
	        	if (code > 9999)
	        		throw new UserException("Вещество с кодом " + code + " не найдено!");
	            Pollutant pollSpr = getController().getPollutantsController()
	                .getPollutant(code);
	        	
	            if (pollSpr == null)
	              throw new UserException("Вещество с кодом " + code + " не найдено!");
	            
	            PollutantES newPoll = createPollutant(pollSpr);
	            if (newPoll == null)
                  throw new UserException("Вещество с кодом " + code + " уже выбрано!");
	            
	            // The new entry replaces the old one at the same row and keeps its concentration
	            // and emissions; when the row held nothing, resetNewRow() is called.
	            getSource().getPollutants().remove(poll);
	            getSource().getPollutants().add(rowIndex, newPoll);
	            if (poll != null) {
	            	newPoll.setConc(poll.getConc());
	            	newPoll.setEmissionS(poll.getEmissionS());
	            	newPoll.setEmissionY(poll.getEmissionY());
	            } else 
	            	resetNewRow();
	          }
	          catch (WeldalinException e)
	          {
	            showError(e);
	          } catch (ServiceLocatorException e) {
	        	showError(e);
			  }
	          break;
	        case 3:
	        	// Snaps the settling factor to allowed steps: below 1 becomes 1, between 1 and 2
	        	// becomes 1.5, between 2 and 3 becomes 2.5, above 3 becomes 3, and exactly 1, 2 or
	        	// 3 are kept. For example, 0.4 gives 1, 1.7 gives 1.5 and 2.2 gives 2.5.
	        	float f = aValue == null ? 0 : (Float)aValue;
		          if (f < 1)
		        	f = 1;
		          else if (f > 1 && f < 2) 
		        	f = 1.5f; 
		          else if (f > 2 && f < 3)
		        	f = 2.5f;
		          else if (f > 3)
		        	f = 3;
		        	
		          poll.setSedFactor(f);
		          break;
	        // A new concentration recalculates the g/s emission from the source amount, but only
	        // for organised sources with a positive amount.
	        case COLUMN__POLL_CONC:
	        	poll.setConc(aValue == null ? 0 : (Double)aValue);
	          if (!getSource().isNotOrganized() && getSource().getAmount() > 0)
	          	poll.calcEmissionS(getSource().getAmount());
	          break;
	        case COLUMN_POLL_SS:
	        	// In the cleaning view the value is stored as the before-cleaning emission;
	        	// otherwise as the emission after cleaning. Either way, the concentration is then
	        	// recalculated from the g/s emission under the same organised-source and
	        	// positive-amount rule.
	        	if (showWithoutCleaning)
	        		poll.setBeforeC(aValue == null ? 0 : (Double)aValue);
	        	else 
	        		poll.setEmissionS(aValue == null ? 0 : (Double)aValue);
	        	
	        	if (!getSource().getKind().isNotOrganized() && getSource().getAmount() > 0)
                   poll.calcConc(getSource().getAmount());
	          break;
	        case COLUMN_POLL_SY:
	          // The annual column triggers no recalculation.
	          if (showWithoutCleaning)
	        	poll.setBefore(aValue == null ? 0 : (Double)aValue);
	          else
	          	poll.setEmissionY(aValue == null ? 0 : (Double)aValue);
	          break;
	        }
	      getSource().setDirty();
	      getInventory().setDirty();
	      updateActions();
	      getPollTable().repaint();
	    }

	    public List<PollutantES> getList()
	    {
	      return getPollList();
	    }

	    protected JTable getTable()
	    {
	      return pollTable;
	    }

	    /**
	     * Re-evaluates the actions on every selection change, so delete turns on and off with the
	     * row selection and currentPoll follows the selected row.
	     */
	    public void valueChanged(ListSelectionEvent e)
	    {
	      super.valueChanged(e);
	      updateActions();
	    }
	  }


	  /**
	   * Renderer that paints a cell green when its pollutant has a positive cleaning efficiency,
	   * without checking the cleaning-view flag.
	   */
	  protected class EmissionCellRenderer extends DefaultTableCellRenderer
	  {

	    @Override
	    public Component getTableCellRendererComponent(JTable table,
	        Object value, boolean isSelected, boolean hasFocus, int row,
	        int column)
	    {
	      Component result =
	          super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
	              row, column);
	      
	      IPollutantAir iPoll = getPollsModel().getList().get(row);
	      if (iPoll instanceof PollutantES) {
	    	  PollutantES poll = (PollutantES)iPoll;
	    	  if (poll.getKpdF() > 0)
	    		  result.setBackground(Color.green);
	      }
	      return result;
	    }
	    
	  }
	}
