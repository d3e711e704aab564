/*
 * Swing panel for listing pollutants and emission sources exempt from standard-setting, for the
 * task's current NuCode and region. The constructor loads both lists from the InventoryController;
 * each table model reads those same lists directly, so the lists are the shared state. Add/delete
 * actions and cell edits change the lists in place, repaint the tables and mark the panel dirty.
 * save() writes both lists back and clears the dirty flag. The two print items feed the lists to
 * JDBReport templates as data sets.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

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
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class NotNormPanel extends TaskPanel {
	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	private JToolBar toolBar;
	private JSplitPane centerPane;
	private Action addPollAction;
	private Action delPollAction;
	private Action addSourceAction;
	private Action delSourceAction;
	private JSortedTable pollTable;
	private PollModel pollModel;
	private List<NotNormPoll> pollList;
	private List<EmissionSource> sourceList;
	private boolean dirty;
	private JSortedTable sourceTable;
	private TableModel sourceModel;
	private JMenu printMenu;
	private JMenuBar menuBar;
	private JMenu serviceMenu;
	private InventoryController controller;

	public NotNormPanel(TaskView taskView, InventoryController controller) {
		super(taskView);
		this.controller = controller;
		// Both lists are loaded before initialize(), because building the tables reads them right
		// away. If either load throws DaoException, the error is shown and the layout is never
		// built.
		try {
			pollList = getInventoryController().getNotNormPollutants(getTaskParams()
					.getNuCode(), getTaskParams().getRegionCode());
			sourceList = getInventoryController().getNotNormSources(
					getTaskParams().getNuCode(), getTaskParams().getRegionCode());
			initialize();
		} catch (DaoException e) {
			showError(e);
		}
	}

	public String getTitle() {
		return "Вещества и источники не подлежащие нормированию";
	}
	
	private InventoryController getInventoryController(){
		return controller;
	}

	private void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPane(), BorderLayout.CENTER);
		add(createStatusPanel(), BorderLayout.SOUTH);
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			// Passes 3 to the inherited createInfoPanel; its meaning is defined by TaskPanel.
			topPanel.add(createInfoPanel(3), BorderLayout.CENTER);
		}
		return topPanel;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// The save action appears only when the task is editable, in both the toolbar and the
			// service menu.
			if (isEditable())
				toolBar.add(getSaveAction());
		}
		return toolBar;
	}

	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			if (isEditable())
				serviceMenu.add(getSaveAction());
		}
		return serviceMenu;
	}

	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(createPrint1Item());
			printMenu.add(createPrint2Item());
		}
		return printMenu;
	}

	private JMenuItem createPrint1Item() {
		JMenuItem item = new JMenuItem(
				"Перечень веществ, не подлежащих нормированию");
		item.setActionCommand("print1");
		item.addActionListener(this);
		return item;
	}

	private JMenuItem createPrint2Item() {
		JMenuItem item = new JMenuItem(
				"Перечень источников выброса, не подлежащих нормированию");
		item.setActionCommand("print2");
		item.addActionListener(this);
		return item;
	}

	private JSplitPane getCenterPane() {
		if (centerPane == null) {
			centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			centerPane.setTopComponent(createPollPanel());
			centerPane.setBottomComponent(createSourcePanel());
			centerPane.setDividerSize(4);
			// Restores the divider position saved by saveProperties under "notNormPanel.divider",
			// with 300 as the default on first use.
			centerPane
					.setDividerLocation(getTaskView().getTaskShell()
							.getProperty("notNormPanel.divider", 300));
		}
		return centerPane;
	}

	public void saveProperties() {
		getTaskView().getTaskShell().setProperty("notNormPanel.divider",
				getCenterPane().getDividerLocation());
		super.saveProperties();
	}

	/**
	 * Writes pollutants first, then sources. If either write throws DaoException, the error is
	 * shown, false is returned and the dirty flag stays set, so the save action remains enabled.
	 */
	public boolean save() {
		try {
			getInventoryController().setNotNormPollutants(
					getTaskParams().getNuCode(), getTaskParams().getRegionCode(),
					pollList);
			getInventoryController().setNotNormSources(
							getTaskParams().getNuCode(), getTaskParams().getRegionCode(),
							sourceList);
			resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
	}

	private void resetDirty() {
		dirty = false;
		// The save action's enabled state always mirrors the dirty flag, so it is usable only
		// after an unsaved change.
		getSaveAction().setEnabled(dirty);
	}

	private void setDirty() {
		dirty = true;
		getSaveAction().setEnabled(dirty);
	}

	public boolean isDirty() {
		return dirty;
	}

	private Component createPollPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory
				.createTitledBorder("Вещества не подлежащие нормированию"));
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(getAddPollAction());
		toolBar.add(getDelPollAction());
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(new JScrollPane(getPollTable()), BorderLayout.CENTER);
		// Selecting the first row fires the selection listener, which enables the delete action
		// when the table has data.
		if (getPollTable().getRowCount() > 0)
			getPollTable().changeSelection(0, 0, false, false);
		return panel;
	}

	private JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(getPollModel());
			pollTable.setColumnWidths(POLL_COLUMN_WIDTHS);
			pollTable.addAction(getAddPollAction());
			pollTable.addAction(getDelPollAction());
			pollTable.setColumnSelectionAllowed(true);

			pollTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							updatePollActions();
						}
					});
			// The model also listens to keys and to selection, so it can react to editing gestures
			// on the table.
			pollTable.addKeyListener(getPollModel());
			pollTable.getSelectionModel().addListSelectionListener(
					getPollModel());
		}
		return pollTable;
	}

	protected void updatePollActions() {
		int row = getPollTable().getSelectedRow();
		// Delete is enabled only while a valid row is selected; an empty table or a cleared
		// selection disables it.
		getDelPollAction().setEnabled(
				row >= 0 && row < getPollTable().getRowCount());
	}

	private PollModel getPollModel() {
		if (pollModel == null) {
			pollModel = new PollModel();
		}
		return pollModel;
	}

	private Action getAddPollAction() {
		if (addPollAction == null) {
			// Each action carries its command string and this panel as listener, so every button
			// and table action is routed into actionPerformed.
			addPollAction = new InventoryBaseAction("add_poll", this);
		}
		return addPollAction;
	}

	private Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new InventoryBaseAction("del_poll", this);
			// Delete starts disabled until the first valid selection enables it.
			delPollAction.setEnabled(false);
		}
		return delPollAction;
	}

	private Action getAddSourceAction() {
		if (addSourceAction == null) {
			addSourceAction = new InventoryBaseAction("add_source", this);
		}
		return addSourceAction;
	}
	
	private Action getDelSourceAction() {
		if (delSourceAction == null) {
			delSourceAction = new InventoryBaseAction("del_source", this);
			delSourceAction.setEnabled(false);
		}
		return delSourceAction;
	}

	private Component createSourcePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel
				.setBorder(BorderFactory
						.createTitledBorder("Источники выбросов не подлежащие нормированию"));
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(getAddSourceAction());
		toolBar.add(getDelSourceAction());
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(new JScrollPane(getSourceTable()), BorderLayout.CENTER);
		if (getSourceTable().getRowCount() > 0)
			getSourceTable().changeSelection(0, 0, false, false);
		return panel;
	}

	private JTable getSourceTable() {
		if (sourceTable == null) {
			sourceTable = new JSortedTable(getSourceModel());
			sourceTable.setColumnWidths(SOURCE_COLUMN_WIDTHS);
			sourceTable.addAction(getAddSourceAction());
			sourceTable.addAction(getDelSourceAction());
			sourceTable.setColumnSelectionAllowed(true);

			sourceTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							updateSourceActions();
						}
					});
		}
		return sourceTable;
	}
	
	protected void updateSourceActions() {
		int row = getSourceTable().getSelectedRow();
		getDelSourceAction().setEnabled(
				row >= 0 && row < getSourceTable().getRowCount());
	}

	private TableModel getSourceModel() {
		if (sourceModel == null) {
			sourceModel = new SourceModel();
		}
		return sourceModel;
	}

	public void actionPerformed(ActionEvent e) {
		if ("add_poll".equals(e.getActionCommand())) {
			try {
				// A null result means the dialog was cancelled, and nothing changes. Each chosen
				// substance becomes a new NotNormPoll with only its code and name, appended at the
				// end, and that last row is then selected.
				List<ISubstance> pollutants = selectPollutants();
				if (pollutants != null){
					for(ISubstance poll: pollutants){
						pollList.add(new NotNormPoll(poll.getCode(), poll.getName()));
					}
					
					getPollTable().revalidate();
					getPollTable().repaint();
					getPollTable().changeSelection(
							getPollTable().getRowCount() - 1, 0, false, false);
					setDirty();
				}
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else if ("del_poll".equals(e.getActionCommand())) {
			if (JOptionPane.showConfirmDialog(this,
					"Удалить вещество?", "Удаление",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The selected row index is used directly as an index into pollList.
				int row = getPollTable().getSelectedRow();
				if (row >= 0 && row < getPollTable().getRowCount()) {
					pollList.remove(row);
					getPollTable().revalidate();
					getPollTable().repaint();
					// After deleting the last row, selection moves back one row. For example, with
					// 3 rows, deleting row 2 leaves 2 rows, so row 1 is selected. If the list
					// becomes empty, row becomes -1.
					if (row >= getPollTable().getRowCount())
						row--;
					getPollTable().changeSelection(row, 0, false, false);
					setDirty();
				}
			}
		} else if("add_source".equals(e.getActionCommand())){
					// Sources are added without confirmation, and deleted without confirmation,
					// unlike pollutants.
					List<EmissionSource> sources  = selectSources();
					if (sources != null){
						sourceList.addAll(sources);
						getSourceTable().revalidate();
						getSourceTable().repaint();
						getSourceTable().changeSelection(getSourceTable().getRowCount() - 1, 0, false, false);
						setDirty();
					}
		} else if("del_source".equals(e.getActionCommand())){
					int row = getSourceTable().getSelectedRow();
					if (row >= 0 && row < getSourceTable().getRowCount()) {
						sourceList.remove(row);
						getSourceTable().revalidate();
						getSourceTable().repaint();
						if (row >= getSourceTable().getRowCount())
							row--;
						getSourceTable().changeSelection(row, 0, false, false);
						setDirty();
					}
		} else if ("print1".equals(e.getActionCommand())) {
			print1Page();
		} else if ("print2".equals(e.getActionCommand())) {
			print2Page();
		} else
			super.actionPerformed(e);
	}

	protected void print1Page() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// The report template is a classpath resource, and its data set name "poll" must match
			// the name the template uses.
			URL url = getClass().getResource(
					"/weldalin/ecosafe/air/inventory/template/notnormpoll.jdbr");
			dataSetList.add(new IterableDataSet("poll", pollList));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params,
					getNatureUser(), getRegionsList());
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report is shown modally, owned by that dialog; otherwise the
			// non-modal viewer is used.
			if(w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w,
						url, dataSetList, vars, true);
			} else{
				JDBReport.showReport(getTaskView().getTaskShell(), url,
						dataSetList, vars, true);
			}
			
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			// The cursor is restored in finally, so a failed report load does not leave the wait
			// cursor on.
			defaultCursor();
		}
	}

	protected void print2Page() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass()
					.getResource(
							"/weldalin/ecosafe/air/inventory/template/notnormsource.jdbr");
			dataSetList.add(new IterableDataSet("source", sourceList));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params,
					getNatureUser(), getRegionsList());
			Window w = SwingUtilities.getWindowAncestor(this);
			if(w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w,
						url, dataSetList, vars, true);
			} else{
				JDBReport.showReport(getTaskView().getTaskShell(), url,
						dataSetList, vars, true);
			}
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}
	
	private List<EmissionSource> selectSources() {
		try {
			// Loads a fresh Inventory, then drops from it every source whose number is already in
			// sourceList. This way the dialog offers only sources not yet chosen. The 0 and -1
			// arguments are passed as they stand.
			Inventory inv = getInventoryController().getInventory(0, -1, getTaskParams()
					.getNuCode(), getTaskParams().getRegionCode());
			for(EmissionSource es: sourceList) {
				EmissionSource source = inv.getSource(es.getNumber());
				if (source != null) {
					inv.deleteSource(source);
				}
			}
			List<EmissionSource> list = inv.getSources();
			Window w = SwingUtilities.getWindowAncestor(this);
			EmissionSourceDlg dlg;
			// The dialog owner is cast to Frame whenever the ancestor is not a Dialog.
			if(w instanceof Dialog) {
				dlg =new EmissionSourceDlg((Dialog)w, list);
			}
			else {
				dlg =new EmissionSourceDlg((Frame)w, list);
			}
			dlg.setVisible(true);
			// Returns the chosen sources only when the dialog was confirmed, and null on cancel or
			// on a DaoException.
			if (dlg.isOk())
				return dlg.getSelectedList();
			return null;
		} catch (DaoException e) {
			showError(e);
			return null;
		}
	}

	/**
	 * Выбор вещества
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		Window frame = SwingUtilities.getWindowAncestor(this);
		PollutantsDlg selectPollutantsDlg ;
		try {
			// The dialog receives the full pollutant directory and the current pollList, so it
			// knows what is already listed. A ServiceLocatorException raised while getting the
			// directory is wrapped as a WeldalinException for the caller.
			if (frame instanceof Frame)
				selectPollutantsDlg = new PollutantsDlg(
						(Frame) frame, getTaskView(),getInventoryController().getPollutantsController().getPollutants(), pollList);
			else
				selectPollutantsDlg = new PollutantsDlg(
						(Dialog) frame, getTaskView(),getInventoryController().getPollutantsController().getPollutants(), pollList);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException(e);
		}
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}
		return null;
	}
	
	// spreads the annual emission left after quarters before kv evenly over quarters kv..4
	private void fillByQuarter(NotNormPoll poll, int kv) {
		// Sums quarters 1..kv-1, subtracts that from the annual value and splits the rest evenly
		// over quarters kv..4, with negatives clamped to 0. For example, with annual 10 and kv=1,
		// each quarter gets 2.5. With annual 10, Q1=4 and kv=2, Q2 to Q4 get 6/3=2 each. With
		// kv=5, the final loop runs over no quarters, so nothing changes.
		double oldE = 0;
		for (int i = 1; i < kv; i++) {
			oldE += poll.getEmissionQ(i);
		}
		double emissY = poll.getEmissionY() - oldE;
		emissY /= 4 - kv + 1;
		if(emissY < 0)
			emissY = 0;
		for (int i = kv; i <= 4; i++) {
			poll.setEmission(i, Utilities.round(emissY, 11));
		}
	}

	/**
	 * Widths and titles are indexed by the PollModel column constants, so all three must stay in
	 * the same order.
	 */
	private static final int POLL_COLUMN_WIDTHS[] = { 80, -1, 100, 100, 100, 100, 100 };
	private static final String POLL_COLUMN_TITLES[] = { "Код ЗВ",
			"Наименование ЗВ", "Выброс, т/г", "Выброс, т/1 кв.",
			"Выброс, т/2 кв.", "Выброс, т/3 кв.", "Выброс, т/4 кв." };

	/**
	 * Reads and writes pollList directly through getList, so list changes made elsewhere appear
	 * after a repaint.
	 */
	private class PollModel extends AbstractSortedModel<NotNormPoll> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_CODE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EY = 2;
		private static final int COLUMN_E1 = 3;
		private static final int COLUMN_E2 = 4;
		private static final int COLUMN_E3 = 5;
		private static final int COLUMN_E4 = 6;
		private static final int COLUMN_COUNT = 7;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		protected JTable getTable() {
			return pollTable;
		}

		public List<NotNormPoll> getList() {
			return pollList;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			NotNormPoll poll = getList().get(rowIndex);
			if (poll != null)
				switch (columnIndex) {
				case COLUMN_CODE:
					return poll.getCode();
				case COLUMN_NAME:
					return poll.getName();
				case COLUMN_E1:
					return poll.getEmission1();
				case COLUMN_E2:
					return poll.getEmission2();
				case COLUMN_E3:
					return poll.getEmission3();
				case COLUMN_E4:
					return poll.getEmission4();
				case COLUMN_EY:
					return poll.getEmissionY();
				}
			return null;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			NotNormPoll poll = getList().get(rowIndex);
			if (poll != null || columnIndex == COLUMN_CODE) {
			switch (columnIndex) {
			case COLUMN_CODE:
				// A null code is treated as 0. A code of 0 or below, or the row's current code, is
				// ignored.
				int code = aValue == null ? 0 : (Integer) aValue;
				if (code <= 0 || poll != null && code == poll.getCode())
					break;
				try {
					// Codes above 9999 are rejected with the same "not found" message as unknown
					// codes, before the directory is queried.
					if (code > 9999)
						throw new UserException("Вещество с кодом " + code
								+ " не найдено!");
					Pollutant pollSpr = getInventoryController().getPollutantsController()
							.getPollutant(code);
					if (pollSpr == null)
						throw new UserException("Вещество с кодом " + code
								+ " не найдено!");
					NotNormPoll newPoll = new NotNormPoll(pollSpr.getCode(),
							pollSpr.getName());
					// The duplicate check uses List.indexOf, so it depends on NotNormPoll.equals.
					if (getList().indexOf(newPoll) >= 0)
						throw new UserException("Вещество с кодом " + code
								+ " уже выбрано!");
					// The new entry replaces the old one at the same row index, and the old annual
					// and quarterly values are copied over. A row that had no entry is passed to
					// the inherited resetNewRow instead.
					getList().remove(poll);
					getList().add(rowIndex, newPoll);
					if(poll != null){
						newPoll.setEmissionY( poll.getEmissionY());
						for(int k = 1; k <= 4; k++){
							newPoll.setEmission(k, poll.getEmissionQ(k));
						}
					} else
						resetNewRow();
				} catch (WeldalinException e) {
					// On a lookup or validation failure, the error is shown and the row keeps its
					// previous entry.
					showError(e);
				} catch (ServiceLocatorException e) {
					showError(e);
				}
				break;
			case COLUMN_EY:
				// Setting the annual value redistributes it evenly over all four quarters, which
				// overwrites any quarterly values entered before.
				double dy = aValue != null ? (Double) aValue : 0;
				poll.setEmissionY(dy);
				fillByQuarter(poll, 1);
				break;
			case COLUMN_E1:
			case COLUMN_E2:
			case COLUMN_E3:
			case COLUMN_E4:
				double d = aValue != null ? (Double) aValue : 0;
				// Columns 3..6 map to quarters 1..4, so k = columnIndex - 2.
				int k = columnIndex - 2;
				double old = poll.getEmissionQ(k);
				if (d != old) {
					poll.setEmission(k, d);
					// If getSumEY(k) exceeds the annual value, the quarter is restored to its old
					// value and a warning is shown. Otherwise the remainder is spread over the
					// later quarters. For example, with annual 10, setting Q1 to 4 gives Q2 to Q4
					// a value of 2 each.
					if (poll.getSumEY(k) > poll.getEmissionY()) {
						poll.setEmission(k, old);
						JOptionPane
								.showMessageDialog(NotNormPanel.this,
										"<html>Суммарное значение выбросов по кварталам<br>не может быть больше годового.</html>");
						break;
					}
					fillByQuarter(poll, k + 1);
				}
				break;
			}
			}
			// The panel is marked dirty after every setValueAt call, even when the edit was
			// ignored or rejected.
			setDirty();
			getTable().repaint();
		}
		
		public String getColumnName(int column) {
			return POLL_COLUMN_TITLES[column];
		}

		public Class< ? > getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case COLUMN_CODE:
					return Integer.class;
				case COLUMN_NAME:
					return String.class;
				default:
					return Double.class;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every column except the name is editable. The name always comes from the directory
			// entry that matches the code.
			if (columnIndex == COLUMN_NAME)
				return false;
			return true;
		}
	}

	private static final int SOURCE_COLUMN_WIDTHS[] = { 80, -1, -1 };
	private static final String SOURCE_COLUMN_TITLES[] = { "№ источника",
			"Наименование источника", "Цех" };
	
	/**
	 * Supplies number, name and workshop for each entry in sourceList. Unlike PollModel, it reads
	 * each row without a null check.
	 */
	private class SourceModel extends AbstractSortedModel<EmissionSource> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUMBER = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_WORK = 2;
		private static final int COLUMN_COUNT = 3;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public List<EmissionSource> getList() {
			return sourceList;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionSource source = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return source.getNumber();
			case COLUMN_NAME:
				return source.getName();
			case COLUMN_WORK:
				return source.getWorkshop();
			}
			return null;
		}
		
		public String getColumnName(int column) {
			return SOURCE_COLUMN_TITLES[column];
		}

		public Class< ? > getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return Integer.class;
			default:
				return String.class;
			}
		}
		
	}
}
