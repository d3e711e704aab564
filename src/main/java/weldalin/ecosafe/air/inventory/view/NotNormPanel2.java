/*
 * Shows and edits the list of pollutants that are not subject to normalisation for the current
 * task's NU and region codes, with per-year emission columns for the date range given at
 * construction. The list is loaded once in the constructor, and the table model, the add and
 * delete actions, save and printing all read and change that same list. Editing a pollutant's
 * annual emission spreads it over up to six yearly columns by the days that fall inside the range
 * and by the controller's emission factors. Every change marks the panel dirty, which enables the
 * save action until save succeeds.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.FactorEmiss;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.NotNormPoll2;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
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
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class NotNormPanel2 extends TaskPanel {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;

	private JToolBar toolBar;

	private JPanel centerPane;

	private Action addPollAction;

	private Action delPollAction;

	private JSortedTable pollTable;
	
	private PollModel pollModel;

	/**
	 * Shared row list: PollModel.getList returns it directly, so adding or removing here changes
	 * the table rows, and save and print1Page pass the same list on.
	 */
	private List<NotNormPoll> pollList;
	
	/**
	 * Mirrored by the save action's enabled state; only setDirty and resetDirty change it.
	 */
	private boolean dirty;
	
	private JMenu printMenu;
	
	private JMenuBar menuBar;

	private JMenu serviceMenu;
	
	private InventoryController controller;
	
	private int startYear;
	
	/**
	 * startDate and endDate bound the work interval; getStartYear and getEndYear return 0 when
	 * they are null, but getEmissionY and getYearCaption read them directly.
	 */
	private Date startDate;
	
	private Date endDate;
	

	public NotNormPanel2(TaskView taskView, InventoryController controller, Date startDate, Date endDate) {
		super(taskView);
		this.controller = controller;
		this.startDate = startDate;
		this.endDate = endDate;
		try {
			// The list must exist before initialize, because the model reads it as soon as the
			// table is built; on a DaoException the error is shown and initialize is skipped,
			// leaving the panel empty.
			pollList = getInventoryController().getNotNorm2Pollutants(getTaskParams().getNuCode(), getTaskParams().getRegionCode());
			initialize();
		} catch (DaoException e) {
			showError(e);
		}
	}

	/* (non-Javadoc)
	 * @see weldalin.common.view.TaskPanel#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Вещества и источники не подлежащие нормированию";
	}

	private InventoryController getInventoryController() {
		return controller;
	}
	
	private void initialize() {
		setSize(1000, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPane(), BorderLayout.CENTER);
		add(createStatusPanel(), BorderLayout.SOUTH);
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(3), BorderLayout.CENTER);
		}
		return topPanel;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// The save action is added only for editable tasks; its enabled state follows the
			// dirty flag.
			if (isEditable()) {
				toolBar.add(getSaveAction());
			}
		}
		return toolBar;
	}
	
	@Override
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
			if (isEditable()) {
				serviceMenu.add(getSaveAction());
			}
		}
		return serviceMenu;
	}
	
	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(createPrint1Item());
		}
		return printMenu;
	}

	private JMenuItem createPrint1Item() {
		JMenuItem item = new JMenuItem("Перечень веществ, не подлежащих нормированию");
		item.setActionCommand("print1");
		item.addActionListener(this);
		return item;
	}
	
	/**
	 * This method initializes centerPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCenterPane() {
		if (centerPane == null) {
			centerPane = new JPanel(new BorderLayout());
			centerPane.add(createPollPanel(), BorderLayout.CENTER);
		}
		return centerPane;
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.view.TaskPanel#save()
	 */
	@Override
	public boolean save() {
		try {
			getInventoryController().setNotNorm2Pollutants(getTaskParams().getNuCode(), getTaskParams().getRegionCode(), pollList);
			resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
	}

	private void resetDirty() {
		dirty = false;
		// Disabling save here is what tells the user nothing is left unsaved.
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
		panel.setBorder(BorderFactory.createTitledBorder("Вещества не подлежащие нормированию"));
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		
		toolBar.add(getAddPollAction());
		toolBar.add(getDelPollAction());
		
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(new JScrollPane(getPollTable()), BorderLayout.CENTER);
		
		// Selecting the first row at build time fires the selection listener, which enables the
		// delete action straight away.
		if (getPollTable().getRowCount() > 0) {
			getPollTable().changeSelection(0, 0, false, false);
		}
		
		return panel;
	}
	
	private JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(getPollModel());
			pollTable.setColumnWidths(POLL_COLUMN_WIDTHS);
			pollTable.addAction(getAddPollAction());
			pollTable.addAction(getDelPollAction());
			pollTable.setColumnSelectionAllowed(true);
			// Recomputes the delete action's enabled state on every selection change.
			pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					updatePollActions();
				}
			});
			
			// The model is registered as a key and selection listener as well; what it does with
			// those events is up to AbstractSortedModel.
			pollTable.addKeyListener(getPollModel());
			pollTable.getSelectionModel().addListSelectionListener(getPollModel());
			// A 40-pixel header leaves room for the two-line HTML year captions built by
			// getYearCaption.
			pollTable.getTableHeader().setPreferredSize(new Dimension(100, 40));
		}
		return pollTable;
	}

	
	
	protected void updatePollActions() {
		int row = getPollTable().getSelectedRow();
		// Delete is allowed only for a real row; with no selection getSelectedRow returns -1, so
		// the action is disabled.
		getDelPollAction().setEnabled(row >= 0 && row < getPollTable().getRowCount());
	}

	/**
	 * Table model over pollList: code and name first, then the annual emission, then eight period
	 * columns whose headers come from getYearCaption.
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
		private static final int COLUMN_E5 = 7;
		private static final int COLUMN_E6 = 8;
		private static final int COLUMN_E7 = 9;
		private static final int COLUMN_E8 = 10;
		private static final int COLUMN_COUNT = 11;

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/* (non-Javadoc)
		 * @see and.swing.AbstractSortedModel#getList()
		 */
		@Override
		public List<NotNormPoll> getList() {
			return pollList;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NotNormPoll poll = getList().get(rowIndex);
			if (poll != null) {
				switch (columnIndex) {
				case COLUMN_CODE:
					return poll.getCode();
				case COLUMN_NAME:
					return poll.getName();
				case COLUMN_EY:
					return poll.getEmissionY();
				case COLUMN_E1:
					return poll.getEmission1();
				case COLUMN_E2:
					return poll.getEmission2();
				case COLUMN_E3:
					return poll.getEmission3();
				case COLUMN_E4:
					return poll.getEmission4();
				case COLUMN_E5:
					// Columns E5 to E8 are read through getEmissionQ with the period number, while
					// E1 to E4 use the dedicated getters.
					return poll.getEmissionQ(5);
				case COLUMN_E6:
					return poll.getEmissionQ(6);
				case COLUMN_E7:
					return poll.getEmissionQ(7);
				case COLUMN_E8:
					return poll.getEmissionQ(8);
				}
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			NotNormPoll poll = getList().get(rowIndex);
			// A null row is accepted only for the code column, so a new row can be created by
			// typing a code; every other column needs an existing pollutant.
			if (poll != null || columnIndex == COLUMN_CODE) {
				switch (columnIndex) {
				case COLUMN_CODE:
					// A null value counts as code 0, which the next test ignores; re-entering the
					// current code is ignored as well.
					int code = aValue == null ? 0 : ((Integer)aValue).intValue();
					if (code > 0 && (poll == null || code != poll.getCode())) {
						try {
							// Codes above 9999 are rejected before the directory lookup is made.
							if (code > 9999) {
								throw new UserException("Вещество с кодом " + code + " не найдено!");
							}
							Pollutant pollSpr = getInventoryController().getPollutantsController().getPollutant(code);
							if (pollSpr == null) {
								throw new UserException("Вещество с кодом " + code + " не найдено!");
							}
							NotNormPoll newPoll = new NotNormPoll(pollSpr.getCode(), pollSpr.getName());
							// Duplicate check relies on NotNormPoll equality; any thrown
							// UserException ends the edit before the list is touched.
							if (getList().indexOf(newPoll) >= 0) {
								throw new UserException("Вещество с кодом " + code + " уже выбрано!");
							}
							// The old entry is swapped for the new one at the same index, so the
							// row keeps its position.
							getList().remove(poll);
							getList().add(rowIndex, newPoll);
							// Replacing the code of an existing row keeps its annual emission and
							// periods 1 to 4; periods 5 to 8 are not copied.
							if (poll != null) {
								newPoll.setEmissionY(poll.getEmissionY());
								for (int k = 1; k <= 4; k++) {
									newPoll.setEmission(k, poll.getEmissionQ(k));
								}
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
				case COLUMN_EY:
					// Editing the annual value rewrites the period columns through fillByYear; a
					// DaoException there is only printed, so the annual value stays changed while
					// the periods may not.
					double dy = aValue != null ? ((Double)aValue).doubleValue() : 0;
					poll.setEmissionY(dy);
					try {
						fillByYear(poll);
					} catch (DaoException e) {
						e.printStackTrace();
					}
					break;
				case COLUMN_E1:
				case COLUMN_E2:
				case COLUMN_E3:
				case COLUMN_E4:
				case COLUMN_E5:
				case COLUMN_E6:
				case COLUMN_E7:
				case COLUMN_E8:
					double d = aValue != null ? ((Double)aValue).doubleValue() : 0;
					// Period number is the column offset from the annual column: E1 (3) gives 1,
					// E8 (10) gives 8.
					int k = columnIndex - COLUMN_EY;
					poll.setEmission(k, d);
					break;
				}
			}
			// The panel is marked dirty after every edit, including ignored codes and failed
			// lookups.
			setDirty();
			getTable().repaint();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column) {
			// Columns below E1 take fixed titles; from E1 on, the title is the caption for year
			// offset column - 3, so E1 shows the start year.
			if (column < COLUMN_E1) {
				return POLL_COLUMN_TITLES[column];
			} else {
				return getYearCaption(column - COLUMN_E1);
			}
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_CODE:
				return Integer.class;
			case COLUMN_NAME:
				return String.class;
			default:
				return Double.class;
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				// Only the name is read-only; it follows from the code.
				return false;
			default:
				return true;
			}
		}

		/* (non-Javadoc)
		 * @see and.swing.AbstractSortedModel#getTable()
		 */
		@Override
		protected JTable getTable() {
			// The model reads the field directly, so it stays null until getPollTable has built
			// the table.
			return pollTable;
		}

	}
	
	private PollModel getPollModel() {
		if (pollModel == null) {
			pollModel = new PollModel();
		}
		return pollModel;
	}

	/**
	 * Pixel widths per column, in order; -1 marks the name column.
	 */
	private static final int[] POLL_COLUMN_WIDTHS = new int[]{80, -1, 100, 100, 100, 100, 100, 100, 100};
	
	private static final String[] POLL_COLUMN_TITLES = new String[] {
			"Код ЗВ",
			"Наименование ЗВ",
			"Выброс, т/г",
			"Выброс, т/г",
	};
	
	private Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new InventoryBaseAction("add_poll", this);
		}
		return addPollAction;
	}

	private Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new InventoryBaseAction("del_poll", this);
			delPollAction.setEnabled(false);
		}
		return delPollAction;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.view.TaskPanel#actionPerformed(java.awt.event.ActionEvent)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("add_poll".equals(e.getActionCommand())) {
			try {
				List<ISubstance> pollutants = selectPollutants();
				if (pollutants != null) {
					for(ISubstance poll : pollutants) {
						// Selected substances are wrapped as NotNormPoll2 with their code and name
						// only, so their emissions start empty until edited.
						pollList.add(new NotNormPoll2(poll.getCode(), poll.getName()));
					}
					getPollTable().revalidate();
					getPollTable().repaint();
					// Selecting the last row shows the newest added pollutant.
					getPollTable().changeSelection(getPollTable().getRowCount() - 1, 0, false, false);
					setDirty();
				}
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else if ("del_poll".equals(e.getActionCommand())) {
			if (JOptionPane.showConfirmDialog(this, "Удалить вещество?", "Удаление",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				int row = getPollTable().getSelectedRow();
				if (row >= 0 && row < getPollTable().getRowCount()) {
					pollList.remove(row);
					getPollTable().revalidate();
					getPollTable().repaint();
					// When the last row is removed, the selection moves to the new last row;
					// otherwise the row that moved into the same index is selected.
					if (row >= getPollTable().getRowCount()) {
						row--;
					}
					getPollTable().changeSelection(row, 0, false, false);
					setDirty();
				}
			}
		} else if ("print1".equals(e.getActionCommand())) {
			print1Page();
		} else {
			super.actionPerformed(e);
		}
	}
	
	protected void print1Page() {
		// The wait cursor is reset in finally, so it is restored even when loading the report
		// template fails.
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/notnormpoll2.jdbr");
			// The report sees the rows under the dataset name "poll" and the start year under the
			// variable "year".
			dataSetList.add(new IterableDataSet("poll", pollList));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("year", getStartYear());
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report opens modal over that window; otherwise it opens through
			// the task shell.
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
		
	}

	private List<ISubstance> selectPollutants() throws WeldalinException {
		Window frame = SwingUtilities.getWindowAncestor(this);
		PollutantsDlg selectPollutantsDlg;
		try {
			if (frame instanceof Frame) {
				// The window ancestor is treated as a Frame or else cast to a Dialog; the current
				// list is passed along with the full pollutant directory.
				selectPollutantsDlg = new PollutantsDlg((Frame) frame, getTaskView(), getInventoryController().getPollutantsController().getPollutants(), pollList);
			} else {
				selectPollutantsDlg = new PollutantsDlg((Dialog) frame, getTaskView(), getInventoryController().getPollutantsController().getPollutants(), pollList);
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException(e);
		}
		selectPollutantsDlg.setVisible(true);
		// Returns null when the dialog is cancelled, which actionPerformed takes as nothing to
		// add.
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Share of the annual emission ey for year offset y, scaled by the days of that year inside
	 * the range. For example, in a 365-day year with the range starting 1 March (day 60) and
	 * ending after that year, dk = 365 - 60 + 1 = 306, so ey 365 gives 306.
	 */
	private double getEmissionY(int y, double ey) {

		// Год
		int year = getStartYear() + y;
		Calendar c = Calendar.getInstance();
		// Количество дней в году
		c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
		int dy = c.getActualMaximum(Calendar.DAY_OF_YEAR);
		// Год начало и окончание 
		Date d1 = c.getTime();
		c.set(year, Calendar.DECEMBER, 31, 0, 0, 0);
		Date d2 = c.getTime();
		// Количество дней работы оборудования в году
		int dk = 0;
		// Both ends are clipped to the year, so dk counts the inclusive day numbers of the
		// overlap.
		if (startDate.before(d2) && endDate.after(d1)) {
			if (startDate.after(d1)) {
				d1 = startDate;
			}
			if (endDate.before(d2)) {
				d2 = endDate;
			}
			Calendar c1 = Calendar.getInstance(), c2 = Calendar.getInstance();
			c1.setTime(d1);
			c2.setTime(d2);
			dk = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) + 1;
		} else {
			// Фактически года нет в интервале работы из расчета
			return 0;
		}
		return Utilities.round(ey / (double)dy * (double)dk
				, PollutantAir.EMISSIONY_DECIMAL);
	}	
	
	/**
	 * Fills periods 1 to c from the annual emission, where c is the number of years in the range
	 * capped at 6; periods c+1 to 6 are zeroed, and periods 7 and 8 are left unchanged.
	 */
	private void fillByYear(NotNormPoll poll) throws DaoException {
		int c = Math.min(getEndYear() - getStartYear() + 1, 6);
		List<FactorEmiss> factorList = getInventoryController().getFactorEmissList(params.getNuCode());
		// по годам распределится
		int y = getStartYear();
		for(int i = 0; i < c; i++) {
			double e = getEmissionY(i, poll.getEmissionY());
			for(FactorEmiss f : factorList) {
				// Factors apply cumulatively from the start year up to the current year, and
				// factors equal to 1.0 are skipped. With start 2020 and factors 1.1 for 2021 and
				// 0.9 for 2022, period 3 is multiplied by 1.1 * 0.9 = 0.99.
				if (f.getYear() >= y && f.getYear() <= y + i 
						&& f.getFactor() != 1.0) {
					e *= f.getFactor();
				}
			}
			poll.setEmission(i + 1, Utilities.round(e, PollutantAir.EMISSIONY_DECIMAL));
		}
		for(int i = c + 1; i <= 6; i++) {
			poll.setEmission(i, 0.0);
		}
	}
	
	public int getStartYear() {
		if (startDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			return c.get(Calendar.YEAR);
		}
		return 0;
	}

	public int getEndYear() {
		if (endDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(endDate);
			return c.get(Calendar.YEAR);
		}
		return 0;
	}
	
	/**
	 * Calendar year for offset i, or 0 when there is no start date or the offset goes past the end
	 * year.
	 */
	public int getYear(int i) {
		int y = getStartYear();
		if (y > 0) {
			int y2 = getEndYear();
			if (y + i <= y2) {
				return y + i;
			}
		}
		return 0;
	}
	
	/**
	 * Header for year offset i: the full date range when the range lies in one year that is not
	 * covered in full, the year with its first or last day when the range starts late or ends
	 * early in it, and the plain year otherwise. With a range from 15.03.2020 to 31.12.2022,
	 * offset 0 gives "2020г. с 15.03.20г." and offsets 1 and 2 give only the year; offsets past
	 * the end year give null.
	 */
	public String getYearCaption(int i) {
		int y = getYear(i);
		if (y > 0) {
			int startYear = getStartYear();
			int endYear = getEndYear();
			Calendar cb = Calendar.getInstance();
			cb.setTime(startDate);
			Calendar ce = Calendar.getInstance();
			ce.setTime(endDate);
			if (y == startYear && y == endYear && (cb.get(Calendar.DAY_OF_YEAR) != 1 
					|| ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR))) {
				return String.format("<html><center>с %1$td.%1$tm.%1$ty"+"г."+"<br>по %2$td.%2$tm.%2$ty"+"г."+"</center></html>", startDate, endDate);
			} else if (y == startYear && cb.get(Calendar.DAY_OF_YEAR) != 1) {
				return String.format("<html><center>%1$d"+"г."+"<br>с %2$td.%2$tm.%2$ty"+"г."+"</center></html>", y, startDate);
			} else if (y == endYear && ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR)) {
				return String.format("<html><center>%1$d"+"г."+"<br>по %2$td.%2$tm.%2$ty"+"г."+"</center></html>", y, endDate);
			} else {
				return "<html><center>" + y + " г." + "</center></html>";
			}
		}
		return null;
	}

}
