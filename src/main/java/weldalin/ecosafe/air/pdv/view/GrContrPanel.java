/*
 * Shows and edits a control schedule page in two tabs: emission sources and control points. The
 * constructor loads the source, point and pollutant lists from the controller before initialize
 * builds the tables, because both table models read those fields directly. Adding, deleting,
 * re-pollutant and form actions, as well as cell edits, change pointList in place and call
 * setDirty, which enables the save action. save writes only pointList back through the controller
 * and clears the flag. The two print commands pass the same in-memory lists to report templates,
 * so unsaved edits are printed too.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantBase;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.IControlPoint;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.pdv.PointGrContr;
import weldalin.ecosafe.air.pdv.SourceGrContr;
import weldalin.ecosafe.air.pdv.TomPDVController;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.ComboBoxCellEditor;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;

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
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Класс выпонляет работу страницы &quot;План-график контроля&quot;.
 * 
 */
public class GrContrPanel extends TaskPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Widths in source-table column order, handed to setColumnWidths.
	 */
	private static final int[] SOURCE_COLUMN_WIDTHS = {80, -1, -1, 120, 100, 100, 100};

	/**
	 * getColumnName indexes this array with SourceModel column numbers, so its order must follow
	 * the COLUMN_* constants.
	 */
	private static final String[] SOURCE_COLUMN_TITLES = {"№ источника",
			"Цех", "Вещество", "Периодичность", "мг/м³", "г/с", "тонн", "Исполнитель"};

	/**
	 * Tooltips in the same column order as the titles.
	 */
	private static final String[] SOURCE_COLUMN_HINTS = {"№ источника выброса",
			"Цех", "Контролируемое вещество", "Периодичность контроля",
			"Норматив выбросов ПДВ (ВСВ), мг/м3",
			"Норматив выбросов ПДВ (ВСВ), г/с",
			"Норматив выбросов ПДВ (ВСВ), тонн",
			"Ответственный исполнитель"};

	/**
	 * Widths in point-table column order, following the PointModel COLUMN_* constants.
	 */
	private static final int[] POINT_COLUMN_WIDTHS = {60, 60, 60, -1, -1, 120,
			100, 100, 100, 60, 60, -1};

	/**
	 * Indexed by PointModel column numbers in getColumnName; reordering columns means reordering
	 * this array too.
	 */
	private static final String[] POINT_COLUMN_TITLES = {"№ точки", "X", "Y",
			"Место расположения", "Вещество", "Периодичность", "мг/м3", "г/с",
			"тонн", "A, °", "U, м/с", "Исполнитель"};

	/**
	 * Tooltips per point column, same order as the titles.
	 */
	private static final String[] POINT_COLUMN_HINTS = {"№ точки",
			"Координата X, м", "Координата Y, м",
			"Место расположения точки", "Вещество", "Периодичность контроля",
			"Норматив выбросов ПДВ (ВСВ), мг/м3",
			"Норматив выбросов ПДВ (ВСВ), г/с",
			"Норматив выбросов ПДВ (ВСВ), тонн", "Направление ветра, °",
			"Опасная скорость ветра, м/с", "Ответственный исполнитель"};

	private JMenu printMenu;

	private JMenu serviceMenu;

	private JMenuBar menuBar;

	private JToolBar toolBar;

	private JPanel topPanel;

	private JTabbedPane centerPane;

	private JSortedTable sourceTable;

	/**
	 * Loaded once in the constructor and read by SourceModel and print1Page; save never writes it
	 * back.
	 */
	private List<SourceGrContr> sourceList;

	private JSortedTable pointTable;

	/**
	 * The one point list shared by PointModel, every point action, save and both reports; the
	 * model reads element rowIndex for each row it is asked for.
	 */
	public List<PointGrContr> pointList;

	private Action addPointAction;

	private Action delPointAction;

	private Action formPointAction;

	/**
	 * True after any point edit and false after a successful save; the save action's enabled state
	 * always mirrors it.
	 */
	private boolean dirty;

	/**
	 * Pollutants offered in the selection dialog of selectPollutants.
	 */
	private Collection<PollutantES> pollList;

	private Action addPollAction;

	/**
	 * Each load uses the nu code and region code of the task parameters; a DaoException or
	 * ServiceLocatorException is shown and construction still goes on, leaving null any list whose
	 * call did not finish.
	 */
	public GrContrPanel(TaskView taskView) {
		super(taskView);
		try {
			sourceList = getController().getGrContrSources(
					getTaskParams().getNuCode(),
					getTaskParams().getRegionCode());
			pointList = getController().getGrContrPoints(
					getTaskParams().getNuCode(),
					getTaskParams().getRegionCode());
			pollList = getController().getInventoryController()
					.getPollutantDistinct(0, -1,
							getTaskParams().getNuCode(),
							getTaskParams().getRegionCode());
		} catch (DaoException e) {
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
		initialize();
	}

	/**
	 * Assumes the task view's controller is a TomPDVController; any other type fails here with a
	 * ClassCastException.
	 */
	private TomPDVController getController() {
		return (TomPDVController) getTaskView().getController();
	}

	/**
	 * Toolbar and info panel on top, tabs in the centre, status bar below.
	 */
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
			topPanel.add(createInfoPanel(3), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Built once; the save button is added only when the page is editable.
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			if (isEditable())
				toolBar.add(getSaveAction());
		}
		return toolBar;
	}

	/**
	 * Built once and reused, so repeated calls return the same menus.
	 */
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * Like the toolbar, the save item appears only on an editable page.
	 */
	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			if (isEditable())
				serviceMenu.add(getSaveAction());
		}
		return serviceMenu;
	}

	/**
	 * Both items send their command strings to actionPerformed on this panel.
	 */
	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(createPrint1Item());
			printMenu.add(createPrint2Item());
		}
		return printMenu;
	}

	private JMenuItem createPrint1Item() {
		JMenuItem item = new JMenuItem("План-график контроля");
		item.setActionCommand("print1");
		item.addActionListener(this);
		return item;
	}

	private JMenuItem createPrint2Item() {
		JMenuItem item = new JMenuItem("Контрольные значения приземных концентраций");
		item.setActionCommand("print2");
		item.addActionListener(this);
		return item;
	}

	/**
	 * Tab order: sources first, control points second.
	 */
	private JTabbedPane getCenterPane() {
		if (centerPane == null) {
			centerPane = new JTabbedPane();
			centerPane.addTab("Источники выбросов", null, createSourcePanel());
			centerPane.addTab("Контрольные точки", null, createPointPanel());
		}
		return centerPane;
	}

	/**
	 * If there are rows, the first cell is selected so the table opens with a current row.
	 */
	private Component createSourcePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(getSourceTable()), BorderLayout.CENTER);
		if (getSourceTable().getRowCount() > 0)
			getSourceTable().changeSelection(0, 0, false, false);
		return panel;
	}

	/**
	 * The three emission columns share one grouped header; the column margin is set to zero after
	 * the header is installed.
	 */
	private JTable getSourceTable() {
		if (sourceTable == null) {
			sourceTable = new JSortedTable(new SourceModel());
			sourceTable.setColumnSelectionAllowed(true);

			TableColumnModel cm = sourceTable.getColumnModel();
			ColumnGroup emissionGroup = new ColumnGroup(
					"Норматив выбросов ПДВ (ВСВ)");

			emissionGroup.add(cm.getColumn(SourceModel.COLUMN_MG));
			emissionGroup.add(cm.getColumn(SourceModel.COLUMN_GS));
			emissionGroup.add(cm.getColumn(SourceModel.COLUMN_T));

			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(emissionGroup);
			sourceTable.setTableHeader(header);

			cm.setColumnMargin(0);

			sourceTable.setColumnWidths(SOURCE_COLUMN_WIDTHS);
			sourceTable.setColumnToolTips(SOURCE_COLUMN_HINTS);
		}
		return sourceTable;
	}

	/**
	 * getPointTable registers the selection listener before changeSelection runs here, so
	 * selecting row 0 already enables delete and pollutant selection for a non-empty list.
	 */
	private Component createPointPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(getAddPointAction());
		toolBar.add(getDelPointAction());
		toolBar.add(getAddPollAction());
		toolBar.addSeparator();
		toolBar.add(getFormPointAction());
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(new JScrollPane(getPointTable()), BorderLayout.CENTER);
		if (getPointTable().getRowCount() > 0)
			getPointTable().changeSelection(0, 0, false, false);
		return panel;
	}

	/**
	 * Built once; the same add and delete Action instances go to the table and the toolbar, so
	 * enabling one enables both.
	 */
	private JTable getPointTable() {
		if (pointTable == null) {
			pointTable = new JSortedTable(new PointModel());

			pointTable.addAction(getAddPointAction());
			pointTable.addAction(getDelPointAction());
			pointTable.setColumnSelectionAllowed(true);

			// Cells of class PointKind, the kind column, are edited with a combo box of all enum
			// values.
			pointTable.setDefaultEditor(PointKind.class,
					new ComboBoxCellEditor(PointKind.values()));

			TableColumnModel cm = pointTable.getColumnModel();
			ColumnGroup coordGroup = new ColumnGroup("Координаты, м");

			coordGroup.add(cm.getColumn(PointModel.COLUMN_X));
			coordGroup.add(cm.getColumn(PointModel.COLUMN_Y));

			ColumnGroup emissionGroup = new ColumnGroup(
					"Норматив выбросов ПДВ (ВСВ)");

			emissionGroup.add(cm.getColumn(PointModel.COLUMN_MG));
			emissionGroup.add(cm.getColumn(PointModel.COLUMN_GS));
			emissionGroup.add(cm.getColumn(PointModel.COLUMN_T));

			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(coordGroup);
			header.addColumnGroup(emissionGroup);
			pointTable.setTableHeader(header);

			cm.setColumnMargin(0);

			pointTable.setColumnWidths(POINT_COLUMN_WIDTHS);
			pointTable.setColumnToolTips(POINT_COLUMN_HINTS);

			// Keeps the row-dependent actions in step with the current selection.
			pointTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							updatePointActions();
						}
					});
		}
		return pointTable;
	}

	/**
	 * Сохранение сведений формы.
	 * 
	 */
	public boolean save() {
		// Only pointList is saved. On success the dirty flag is cleared and true is returned; on
		// DaoException the error is shown, the flag stays set and false is returned.
		try {
			getController().setGrContrPoints(getTaskParams().getNuCode(),
					getTaskParams().getRegionCode(), pointList);
			resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
	}

	/**
	 * Clears the flag and disables save in one step, so the two cannot drift apart.
	 */
	private void resetDirty() {
		dirty = false;
		getSaveAction().setEnabled(dirty);
	}

	private void setDirty() {
		dirty = true;
		getSaveAction().setEnabled(dirty);
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Actions are created lazily and once; their command strings match the branches of
	 * actionPerformed, and this panel is passed to each.
	 */
	private Action getAddPointAction() {
		if (addPointAction == null) {
			addPointAction = new TomPDVBaseAction("add_point", this);
		}
		return addPointAction;
	}

	/**
	 * Starts disabled until updatePointActions sees a selected row.
	 */
	private Action getDelPointAction() {
		if (delPointAction == null) {
			delPointAction = new TomPDVBaseAction("del_point", this);
			delPointAction.setEnabled(false);
		}
		return delPointAction;
	}

	private Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new TomPDVBaseAction("select_poll", this);
		}
		return addPollAction;
	}

	private Action getFormPointAction() {
		if (formPointAction == null) {
			formPointAction = new TomPDVBaseAction("form_point", this);
		}
		return formPointAction;
	}

	/**
	 * A row counts as selected only when 0 <= row < rowCount. For an empty table the selected row
	 * is -1, so delete and pollutant selection are disabled.
	 */
	protected void updatePointActions() {
		int row = getPointTable().getSelectedRow();
		boolean enable = row >= 0 && row < getPointTable().getRowCount();
		getDelPointAction().setEnabled(enable);
		getAddPollAction().setEnabled(enable);
	}

	/**
	 * Every row already carrying this point number is passed to the dialog as the current choice.
	 * The dialog's isOk result is read after setVisible returns; the method returns the chosen
	 * list, or null when the dialog is not confirmed.
	 */
	private List<ISubstance> selectPollutants(int number)
			throws WeldalinException {
		Window frame = SwingUtilities.getWindowAncestor(this);
		List<ISubstance> list = new ArrayList<ISubstance>();
		for (PointGrContr p : pointList) {
			if (p.getNumber() == number)
				list.add(p);
		}
		PollutantsDlg selectPollutantsDlg;
		// Chooses the dialog constructor by owner window type: a Frame owner, or otherwise the
		// owner cast to Dialog.
		if (frame instanceof Frame)
			selectPollutantsDlg = new PollutantsDlg((Frame) frame, pollList,
					list);
		else
			selectPollutantsDlg = new PollutantsDlg((Dialog) frame, pollList,
					list);
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk())
			return selectPollutantsDlg.getSelectedList();
		else
			return null;
	}

	/**
	 * Реагирование на нажатие кнопок.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		// The first chosen pollutant goes into the selected row. Other rows with the same number
		// are removed from the end backwards so the indices still to be visited stay valid, and
		// the remaining pollutants are inserted just after the kept row. Example: numbers
		// [1,2,2,3], row 2 selected, choice A,B,C: row 2 gets A, row 1 is dropped and row becomes
		// 1, then B and C go to 2 and 3, giving [1,2A,2B,2C,3].
		if ("select_poll".equals(e.getActionCommand())) {
			try {
				int row = getPointTable().getSelectedRow();
				if (row >= 0 && row < getPointTable().getRowCount()) {
					PointGrContr selPoint = pointList.get(row);
					int number = selPoint.getNumber();
					List<ISubstance> pollutants = selectPollutants(number);

					// A null or empty choice leaves the list and the dirty flag unchanged.
					if ((pollutants != null) && (pollutants.size() > 0)) {
						ISubstance firstPoll = pollutants.remove(0);
						selPoint.setCode(firstPoll.getCode());
						selPoint.setName(firstPoll.getName());
						// The other rows of this point number are replaced by the chosen list.
						for (int i = pointList.size() - 1; i >= 0; i--) {
							PointGrContr p = pointList.get(i);
							if (p != selPoint && p.getNumber() == number) {
								pointList.remove(i);
								// Keeps row pointing at selPoint after an earlier element is
								// removed, so the inserts land directly after it.
								if (i < row)
									row--;
							}
						}
						for (ISubstance poll : pollutants)
							pointList.add(++row, new PointGrContr(number, poll
									.getCode(), poll.getName()));
						getPointTable().revalidate();
						getPointTable().repaint();
						setDirty();
						return;
					}
				}
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else if ("add_point".equals(e.getActionCommand())) {
			// The new point takes the highest existing number plus one, or 1 when the list is
			// empty. It starts with code 0 and no name, so its pollutant cell shows empty until
			// one is chosen.
			int num = 0;
			for (IControlPoint p : pointList) {
				num = Math.max(num, p.getNumber());
			}
			PointGrContr point = new PointGrContr(num + 1, 0, null);
			pointList.add(point);
			getPointTable().revalidate();
			getPointTable().repaint();
			// Selects the appended last row, which also enables the row-dependent actions.
			getPointTable().changeSelection(getPointTable().getRowCount() - 1,
					0, false, false);
			setDirty();
			return;
		} else if ("del_point".equals(e.getActionCommand())) {
			// Nothing is removed unless the user answers yes.
			if (JOptionPane.showConfirmDialog(this,
					"Удалить контрольную точку?", "Удаление",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				int row = getPointTable().getSelectedRow();
				if (row >= 0 && row < getPointTable().getRowCount()) {
					pointList.remove(row);
					getPointTable().revalidate();
					getPointTable().repaint();
					// After deleting the last row the selection moves up one row. Example: with 3
					// rows, deleting row 2 leaves 2 rows, and row 1 is selected.
					if (row >= getPointTable().getRowCount())
						row--;
					getPointTable().changeSelection(row, 0, false, false);
					setDirty();
				}
			}
		} else if ("form_point".equals(e.getActionCommand())) {
			// The list is replaced only after confirmation, and only if FormPoint returns at least
			// one point; otherwise a message is shown and the current points stay.
			if (JOptionPane
					.showConfirmDialog(
							this,
							"При формировании старые контрольные точки будут заменены\n"
									+ "на контрольные точки из расчета рассеивания.\n"
									+ "Перенести контрольные точки?",
							"Перенос контрольных точек", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				FormPoint formPoint = new FormPoint();
				try {
					List<IControlPoint> points = formPoint
							.getControlPoints(params);
					if ((points != null) && (points.size() > 0)) {
						pointList.clear();
						for (IControlPoint cp : points) {
							Pollutant poll = getController()
									.getInventoryController()
									.getPollutantsController().getPollutant(
											cp.getCode());
							// A calculated point whose pollutant code getPollutant cannot resolve
							// is skipped, so the new list may be shorter than the returned points.
							if (poll != null) {
								PointGrContr p = new PointGrContr(cp
										.getNumber(), cp.getCode(), poll
										.getName());
								p.setAngle(cp.getAngle());
								p.setConc(cp.getConc());
								p.setKind(cp.getKind());
								p.setU(cp.getU());
								p.setX(cp.getX());
								p.setY(cp.getY());
								pointList.add(p);
							}
						}
						getPointTable().revalidate();
						getPointTable().repaint();
						getPointTable().changeSelection(0, 0, false, false);
						setDirty();
						return;
					} else {
						JOptionPane
								.showMessageDialog(this,
										"Контрольные точки в расчете рассеивания не найдены!");
					}
				} catch (WeldalinException e1) {
					showError(e1);
				} catch (ServiceLocatorException e1) {
					showError(e1);
				}
			}
		} else if ("print1".equals(e.getActionCommand())) {
			// Печать страницы план-графика контроля.
			print1Page();
		} else if ("print2".equals(e.getActionCommand())) {
				// Печать страницы контрольных значений концентраций.
				print2Page();
		} else
			super.actionPerformed(e);
	}

	/**
	 * The "source" and "point" data set names must match the blocks in the grcontr template. The
	 * default variables get a "period" taken from the PDV year, and the wait cursor is restored in
	 * finally even when loading the report fails.
	 */
	protected void print1Page() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(
					"/weldalin/ecosafe/air/pdv/template/grcontr.jdbr");

			// Список источников выбросов для блока "source"
			dataSetList.add(new IterableDataSet("source", sourceList));

			// Список контрольных точек для блока "point"
			dataSetList.add(new IterableDataSet("point", pointList));
			
			Map<Object, Object> vars = JDBReport.getDefaultVars(params,
					getNatureUser(), getRegionsList());
			vars.put("period", getNatureUser().getPdvYear() + " г.");
			JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
					vars, true);
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Same as print1Page but uses the contrpoints template and only the point list.
	 */
	protected void print2Page() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(
					"/weldalin/ecosafe/air/pdv/template/contrpoints.jdbr");

			// Список контрольных точек для блока "point"
			dataSetList.add(new IterableDataSet("point", pointList));
			
			Map<Object, Object> vars = JDBReport.getDefaultVars(params,
					getNatureUser(), getRegionsList());
			vars.put("period", getNatureUser().getPdvYear() + " г.");
			JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
					vars, true);
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	// Таблица источников выбросов
	private class SourceModel extends AbstractSortedModel<SourceGrContr> {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUMBER = 0;

		private static final int COLUMN_WORK = 1;

		private static final int COLUMN_POLL = 2;

		private static final int COLUMN_PERIOD = 3;

		private static final int COLUMN_MG = 4;

		private static final int COLUMN_GS = 5;

		private static final int COLUMN_T = 6;

		private static final int COLUMN_PERFORMER = 7;

		private static final int COLUMN_COUNT = 8;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * Returns the outer sourceList field itself, so the model always shows the panel's current
		 * list.
		 */
		public List<SourceGrContr> getList() {
			return sourceList;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			SourceGrContr source = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return source.getNumber();
			case COLUMN_WORK:
				return source.getWorkshop();
			case COLUMN_POLL:
				// The pollutant is shown as code and name joined by a space.
				return source.getCode() + " " + source.getName();
			case COLUMN_PERIOD:
				return source.getPeriod();
			case COLUMN_MG:
				return source.getConc();
			case COLUMN_GS:
				return source.getEmissionS();
			case COLUMN_T:
				return source.getEmissionY();
			case COLUMN_PERFORMER:
				return source.getPerformer();
			default:
				return null;
			}
		}

		public String getColumnName(int column) {
			return SOURCE_COLUMN_TITLES[column];
		}

		/**
		 * Number is Integer, the three emission columns are Double, and every other column is
		 * String.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return Integer.class;
			case COLUMN_MG:
			case COLUMN_GS:
			case COLUMN_T:
				return Double.class;
			default:
				return String.class;
			}
		}

	}

	// Таблица контрольных точек
	private class PointModel extends AbstractSortedModel<PointGrContr> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUMBER = 0;

		private static final int COLUMN_X = 1;

		private static final int COLUMN_Y = 2;

		private static final int COLUMN_KIND = 3;

		private static final int COLUMN_POLL = 4;

		private static final int COLUMN_PERIOD = 5;

		private static final int COLUMN_MG = 6;

		private static final int COLUMN_GS = 7;

		private static final int COLUMN_T = 8;

		private static final int COLUMN_ANGLE = 9;

		private static final int COLUMN_SPEED = 10;

		private static final int COLUMN_PERFORMER = 11;

		private static final int COLUMN_COUNT = 12;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * Returns the live pointList, so row changes made by the actions appear after the
		 * revalidate and repaint calls.
		 */
		public List<PointGrContr> getList() {
			return pointList;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PointGrContr point = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return point.getNumber();
			case COLUMN_X:
				return point.getX();
			case COLUMN_Y:
				return point.getY();
			case COLUMN_KIND:
				return point.getKind();
			case COLUMN_POLL:
				// A code of 0 or less, as on a freshly added point, shows an empty cell instead of
				// "0 null".
				return point.getCode() > 0 ? point.getCode() + " "
						+ point.getName() : null;
			case COLUMN_PERIOD:
				return point.getPeriod();
			case COLUMN_MG:
				return point.getConc();
			case COLUMN_GS:
				return point.getEmissionS();
			case COLUMN_T:
				return point.getEmissionY();
			case COLUMN_ANGLE:
				return point.getAngle();
			case COLUMN_SPEED:
				return point.getU();
			case COLUMN_PERFORMER:
				return point.getPerformer();
			default:
				return null;
			}
		}

		/**
		 * Null in number, X, Y, angle or speed is stored as zero. Null kind or pollutant is
		 * ignored, and the other columns store the value as given. Every call marks the page
		 * dirty, even when the value is unchanged.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PointGrContr point = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				point.setNumber(aValue != null ? (Integer) aValue : 0);
				break;
			case COLUMN_X:
				point.setX(aValue != null ? (Double) aValue : 0.0);
				break;
			case COLUMN_Y:
				point.setY(aValue != null ? (Double) aValue : 0.0);
				break;
			case COLUMN_KIND:
				if (aValue != null)
					point.setKind((PointKind) aValue);
				break;
			case COLUMN_POLL:
				// Code and name are copied from the edited substance; the point keeps no reference
				// to that substance object.
				ISubstance p = (ISubstance) aValue;
				if (aValue != null) {
					point.setCode(p.getCode());
					point.setName(p.getName());
				}
				break;
			case COLUMN_PERIOD:
				point.setPeriod((String) aValue);
				break;
			case COLUMN_MG:
				point.setConc((Double) aValue);
				break;
			case COLUMN_GS:
				point.setEmissionS((Double) aValue);
				break;
			case COLUMN_T:
				point.setEmissionY((Double) aValue);
				break;
			case COLUMN_ANGLE:
				point.setAngle(aValue != null ? (Short) aValue : 0);
				break;
			case COLUMN_SPEED:
				point.setU(aValue != null ? (Float) aValue : 0f);
				break;
			case COLUMN_PERFORMER:
				point.setPerformer((String) aValue);
				break;
			}
			setDirty();
		}

		public String getColumnName(int column) {
			return POINT_COLUMN_TITLES[column];
		}

		/**
		 * These classes pick the cell editors: the PointKind combo registered in getPointTable,
		 * and numeric editors whose values setValueAt casts to Integer, Double, Short or Float.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return Integer.class;
			case COLUMN_X:
			case COLUMN_Y:
			case COLUMN_MG:
			case COLUMN_GS:
			case COLUMN_T:
				return Double.class;
			case COLUMN_KIND:
				return PointKind.class;
			case COLUMN_POLL:
				return PollutantBase.class;
			case COLUMN_ANGLE:
				return Short.class;
			case COLUMN_SPEED:
				return Float.class;
			default:
				return String.class;
			}
		}

		/**
		 * Every point cell, including the point number, can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

	}

}
