/*
 * Lists the calculations stored for the task's code in a one-column table on the left and shows
 * one of them in a panel on the right, which a subclass builds through createCalcPanel. The
 * controller taken from the task view loads, creates, finds, updates and removes calculations, and
 * calcList is the one list that the table model, the selection logic and add/delete all index by
 * row. A selection change reaches openCalc, which keeps the shown panel when its id matches or
 * else fetches a fresh copy and replaces the client pane's content, so one calculation panel is
 * shown at a time. The shown panel reports edits back as dirty events that drive the save action,
 * and toolbar and menu actions return here as action commands.
 */
package weldalin.firesafety.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.view.TabTitle;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.FireResources;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ClosingTabEvent;
import and.swing.ClosingTabListener;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;

/**
 * Базовый класс для панели расчета.
 * 
 */
public abstract class CalcTaskPanel extends TaskPanel implements ClosingTabListener {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private ToolBar toolBar;
	private JSplitPane centerPanel;
	private JPanel leftPanel;
	private JSortedTable calcTable;
	/**
	 * Assigned by reloadCalcList at the end of initialize, after the table exists; the table model
	 * returns this field, so reassigning it changes what the table shows.
	 */
	private List<CalcHead> calcList;
	private JToolBar calcToolBar;
	private Action newCalcAction;
	private Action delCalcAction;
	private Action openCalcAction;
	private JMenuBar menuBar;
	private JMenuItem normDocItem;
	private JMenu serviceMenu;
	private Action printAction;
	/**
	 * Holds the open CalcPanel as its only child, or nothing.
	 */
	private JPanel clientPanel;
	
	public CalcTaskPanel(TaskView taskView) {
		super(taskView);
		// Components are built first and the list loaded last, because loading selects a row and
		// that opens a panel in the client pane.
		initialize();
	}
		
	public JMenuBar getJMenuBar() {
		if(menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			// The normative documentation item is appended to the help menu that the base class
			// provides; its command "normdoc" comes back to actionPerformed.
			getHelpMenu().add(getNormDocItem());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * Меню сервис.
	 * 
	 * @return меню.
	 */
	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			// Save, new and delete appear only in editable mode; open and print are always
			// present.
			if(isEditable()) {
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getNewCalcAction());
			}
			serviceMenu.add(getOpenCalcAction());
			if(isEditable()) {
				serviceMenu.add(getDelCalcAction());
				serviceMenu.addSeparator();
			}
			serviceMenu.add(getPrintAction());
		}
		return serviceMenu;
	}

	/**
	 * @return the printAction
	 */
	protected Action getPrintAction() {
		if (printAction == null) {
			printAction = new EcosafeBaseAction("print", this);
		}
		return printAction;
	}

	public JMenuItem getNormDocItem() {
		if(normDocItem == null) {
			normDocItem = new JMenuItem();
			normDocItem.setText("Нормативная документация");
			normDocItem.setActionCommand("normdoc");
			normDocItem.addActionListener(this);
			
		}
		return normDocItem;
	}

	/**
	 * Перезагрузка рассчетов.
	 */
	private void reloadCalcList() {
		try {
			// Loads the calculations for the current task's code and replaces the shared list, so
			// the table shows them after revalidate and repaint.
			calcList = getController().getList(getTaskParams().getNuCode());
			getCalcTable().revalidate();
			getCalcTable().repaint();
			if(!calcList.isEmpty()) {
				// Selecting the first row fires the selection listener, which opens that
				// calculation; with an empty list nothing is selected and the client pane is left
				// as it is.
				getCalcTable().changeSelection(0, 0, false, false);
			}
			updateCalcActions();
			getCalcTable().requestFocus();
		} catch (DaoException e) {
			showError(e);
		}
	}

	/**
	 * Возвращает контроллер для доступа к данным расчетов.
	 * 
	 * @return the controller.
	 */
	protected CalcController getController() {
		return (CalcController) getTaskView().getController();
	}

	/**
	 * Инициализация
	 */
	private void initialize() {
		setSize(1000, 700);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		reloadCalcList();
	}

	/**
	 * Панель вверху.
	 * 
	 * @return панель
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(2), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Панель инструментов.
	 * 
	 * @return панель
	 */
	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			if(isEditable()) {
				toolBar.add(getSaveAction());
				toolBar.addSeparator();
			}
			toolBar.add(getPrintAction());
		}
		return toolBar;
	}

	/**
	 * Центральная панель.
	 * 
	 * @return панель.
	 */
	private JSplitPane getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JSplitPane();
			centerPanel.setDividerSize(4);
			centerPanel.setLeftComponent(getLeftPanel());
			centerPanel.setRightComponent(getClientPane());
			// Reads the divider position from the shell properties with a default of 200;
			// saveProperties writes the same key, so both keys must stay equal.
			centerPanel.setDividerLocation(getTaskView().getTaskShell()
					.getProperty("TemperatureTaskPanel.divider", 200));
		}
		return centerPanel;
	}

	/**
	 * Клиентская панель.
	 * 
	 * @return панель.
	 */
	private JPanel getClientPane() {
		if (clientPanel == null) {
			clientPanel = new JPanel(new BorderLayout());
			clientPanel.setBorder(BorderFactory.createEtchedBorder());
		}
		return clientPanel;
	}

	/**
	 * Сохранение установок.
	 */
	@Override
	public void saveProperties() {
		super.saveProperties();
		// centerPanel is created during initialize, so it exists by the time properties are saved.
		getTaskView().getTaskShell().setProperty(
				"TemperatureTaskPanel.divider",
				centerPanel.getDividerLocation());
	}

	/**
	 * Левая панель.
	 * 
	 * @return левая панель.
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new BorderLayout());
			leftPanel.add(getCalcToolBar(), BorderLayout.NORTH);
			leftPanel.add(new JScrollPane(getCalcTable()), BorderLayout.CENTER);
		}
		return leftPanel;
	}

	/**
	 * Панель инструментов рассчетов.
	 * 
	 * @return инструменты.
	 */
	private JToolBar getCalcToolBar() {
		if (calcToolBar == null) {
			calcToolBar = new JToolBar();
			calcToolBar.setFloatable(false);
			calcToolBar.add(getNewCalcAction());
			calcToolBar.add(getDelCalcAction());
		}
		return calcToolBar;
	}

	/**
	 * Действие создания рассчета.
	 * 
	 * @return действие.
	 */
	private Action getNewCalcAction() {
		if (newCalcAction == null) {
			newCalcAction = new EcosafeBaseAction("add_item", this);
			newCalcAction.putValue(Action.SHORT_DESCRIPTION,
					"Новый расчет (Insert)");
		}
		return newCalcAction;
	}

	/**
	 * Действие удаления рассчета.
	 * 
	 * @return действие.
	 */
	private Action getDelCalcAction() {
		if (delCalcAction == null) {
			delCalcAction = new EcosafeBaseAction("del_item", this);
			delCalcAction.putValue(Action.SHORT_DESCRIPTION,
					"Удалить расчет (Ctrl+Del)");
		}
		return delCalcAction;
	}

	/**
	 * Открытие рассчета.
	 * 
	 * @return действие.
	 */
	private Action getOpenCalcAction() {
		if (openCalcAction == null) {
			openCalcAction = new FireBaseAction("open_calc", this);
		}
		return openCalcAction;
	}
	
	/**
	 * Получение выбранной панели расчета.
	 * 
	 * @return панель расчета.
	 */
	protected CalcPanel getSelectedPanel() {
		// The client pane's first child is the open calculation; an empty pane, or a child of
		// another type, gives null.
		if(getClientPane().getComponentCount() > 0) {
			Component comp = getClientPane().getComponent(0);
			if(comp instanceof CalcPanel) {
				return (CalcPanel) comp;
			}
		}
		return null;
	}

	/**
	 * Обновление состояния панели инструментов.
	 */
	protected void updateActions() {
		CalcPanel panel = getSelectedPanel();
		// Save is enabled only while a panel is shown and it has unsaved edits; print needs just a
		// shown panel.
		getSaveAction().setEnabled(panel != null && panel.isDirty());
		getPrintAction().setEnabled(panel != null);
	}
	
	/**
	 * Таблица расчетов.
	 * 
	 * @return таблица.
	 */
	private JTable getCalcTable() {
		if (calcTable == null) {
			// The model is the inner CalcTableModel, which reads calcList directly.
			calcTable = new JSortedTable(new CalcTableModel());
			calcTable.addAction(getNewCalcAction());
			calcTable.addAction(getDelCalcAction());
			calcTable.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// While a title cell is being edited, Enter is left to the editor; otherwise
					// it is consumed so the table does not apply its own Enter handling, and the
					// selected row is opened.
					if (e.getKeyCode() == KeyEvent.VK_ENTER
							&& !calcTable.isEditing()) {
						e.consume();
						openCalc();
					}
				}
			});
			calcTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(e.isConsumed()) {
						return;
					}
					// Only a double click opens; a single click just changes the selection, which
					// the selection listener handles.
					if (e.getClickCount() > 1) {
						e.consume();
						CalcTaskPanel.this.canClose();
						openCalc();
					}
				}
			});
			// Every selection change, including programmatic ones from reload, add and delete,
			// opens the newly selected calculation. When the user cancels the save prompt, the
			// open calculation stays and the selection goes back to its row.
			calcTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							if (findCalcPanel(getSelectedCalcHead()) == null
									&& !CalcTaskPanel.this.canClose()) {
								// Moves the selection back to the row whose head matches the shown
								// panel; that fires this listener again, but then findCalcPanel
								// matches, so openCalc returns at once without another prompt.
								for (int row = 0; row < calcList.size(); row++) {
									if (findCalcPanel(calcList.get(row)) != null) {
										calcTable.changeSelection(row, 0, false, false);
									}
								}
								return;
							}
							openCalc();
							updateCalcActions();
						}
					});
		}
		return calcTable;
	}

	/**
	 * Обновление состояния кнопок для управления рассчетами.
	 */
	protected void updateCalcActions() {
		// New depends only on editability, delete also needs a selected row, and open needs only a
		// selected row.
		CalcHead calcHead = getSelectedCalcHead();
		getNewCalcAction().setEnabled(isEditable());
		getDelCalcAction().setEnabled(isEditable() && calcHead != null);
		getOpenCalcAction().setEnabled(calcHead != null);
	}

	/**
	 * Получить выбранный рассчет.
	 * 
	 * @return рассчет.
	 */
	private CalcHead getSelectedCalcHead() {
		// The selected row is used as an index into calcList as it is; the bounds check covers -1
		// for no selection and a row left past the end after a removal.
		int row = calcTable.getSelectedRow();
		if (row >= 0 && row < calcTable.getRowCount()) {
			return calcList.get(row);
		}
		return null;
	}

	/**
	 * Добавление рассчета.
	 */
	private void addCalc() {
		waitCursor();
		try {
			// The calculation is created through the controller before it joins the list, so a
			// DaoException leaves the list and the table unchanged.
			CalcHead calc = getController().createNewCalc(
					getTaskParams().getNuCode());
			calcList.add(calc);
			getCalcTable().revalidate();
			getCalcTable().repaint();
			// The new head is appended, so it is the last row: with three calculations it becomes
			// row 3. Selecting it fires the selection listener, which may ask to save the shown
			// panel.
			getCalcTable().changeSelection(getCalcTable().getRowCount() - 1, 0,
					false, false);
			// A cancelled save prompt keeps the open calculation selected.
			if (getSelectedCalcHead() == calc) {
				// Shows a panel built from the head that createNewCalc returned, replacing
				// whatever the selection listener placed in the client pane.
				addCalcPanel(calc);
			}
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Удаление рассчета.
	 */
	private void delCalc() {
		CalcHead calcHead = getSelectedCalcHead();
		// Nothing happens without a selected row or when the user does not answer Yes.
		if (calcHead != null && JOptionPane.showConfirmDialog(this,
				"Удалить расчет - " + calcHead.getTitle() + "?", "Удаление",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				// The record is removed through the controller first; if that throws, the list and
				// the shown panel stay as they were.
				getController().remove(calcHead, getTaskParams().getNuCode());
				calcList.remove(calcHead);
				// The panel is removed only when it shows the deleted calculation, and this panel
				// stops listening to its dirty events.
				CalcPanel calcPanel = findCalcPanel(calcHead);
				if(calcPanel != null) {
					getClientPane().remove(calcPanel);
					calcPanel.removeDirtyListener(this);
				}
				getCalcTable().revalidate();
				getCalcTable().repaint();
				// Deleting the last row leaves the selection past the end; with three rows and row
				// 2 selected, the two remaining rows get row 1 selected.
				if (getCalcTable().getSelectedRow() >= getCalcTable()
						.getRowCount()) {
					getCalcTable().changeSelection(
							getCalcTable().getRowCount() - 1, 0, false, false);
				}
				getClientPane().revalidate();
				getClientPane().repaint();
				// Opened explicitly because the selection may not have changed, so no listener
				// event would refill the emptied client pane.
				openCalc();
				updateCalcActions();
			} catch (DaoException e) {
				showError(e);
			}
		}
	}

	/**
	 * Открытие выбранного рассчета в клиентской панели.
	 */
	private void openCalc() {
		CalcHead calcHead = getSelectedCalcHead();
		if (calcHead != null) {
			waitCursor();
			try {
				// A calculation that is already shown is kept with its edits instead of being
				// reloaded; the finally block still restores the cursor.
				CalcPanel calcPanel = findCalcPanel(calcHead);
				if(calcPanel != null) {
					return;
				}
				// Fetches a fresh copy by the task's code and the head's id; a missing record is
				// reported to the user as a UserException.
				CalcHead calc = getController().find(
						getTaskParams().getNuCode(), calcHead.getId());
				if(calc == null) {
					throw new UserException("Расчет не найден");
				}
				addCalcPanel(calc);
			} catch (DaoException e) {
				showError(e);
			} catch (WeldalinException e) {
				showError(e);
			} finally {
				defaultCursor();
			}
		}
	}

	/**
	 * Замена содержимого клиентской панели панелью рассчета.
	 * 
	 * @param calc рассчет.
	 */
	private void addCalcPanel(CalcHead calc) {
		CalcPanel calcPanel = createCalcPanel(calc);
		// Registering as dirty listener routes the panel's edit events to changeDirty, which
		// updates the save action.
		calcPanel.addDirtyListener(this);
		// Any previous content is dropped, so at most one panel stays in the client pane.
		getClientPane().removeAll();
		getClientPane().add(calcPanel, BorderLayout.CENTER);
		getClientPane().revalidate();
	}

	/**
	 * Создание нужной панели рассчета.
	 * 
	 * @param calc рассчет.
	 * @return панель рассчета.
	 */
	protected abstract CalcPanel createCalcPanel(CalcHead calc);

	/**
	 * Поиск панели рассчета.
	 * 
	 * @param calcHead рассчет.
	 * @return панель.
	 */
	private CalcPanel findCalcPanel(CalcHead calcHead) {
		CalcPanel panel = getSelectedPanel();
		// Matching uses the id: the panel holds the copy returned by controller.find, not the
		// list's head.
		if(panel != null && calcHead != null && panel.getCalc().getId() == calcHead.getId()) {
			return panel;
		}
		return null;
	}

	protected JPanel createTabTitle(String text) {
		// The tab title carries the calculation icon and this panel as its closing listener;
		// closingTab always allows closing.
		return new TabTitle(text, FireResources.getInstance().getIcon("calc.png"), this);
	}
	
	/**
	 * Предложение сохранить данные, если они изменены.
	 * 
	 * @param panel панель расчета
	 * @return <code>true</code> можно закрывать, <code>false</code> иначе.
	 */
	public boolean canClose(CalcPanel panel) {
		// YES saves and permits closing only if the save succeeds. NO discards the changes and
		// permits closing. CANCEL, or closing the question, keeps the panel open.
		if (panel.isDirty()) {
			int option = JOptionPane.showConfirmDialog(this,
					"Данные изменены. Сохранить изменения?",
					panel.getCalc().getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				return save(panel);
			} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Сохранение текущего расчета.
	 * 
	 * @param panel расчет
	 * @return сохранено.
	 */
	public boolean save(CalcPanel panel) {
		// A null panel gives false without calling the controller.
		if (panel != null) {
			try {
				getController().update(panel.getCalc(), getTaskParams().getNuCode());
				// The dirty flag is reset only after the update succeeds; on a DaoException the
				// error is shown, the edits stay marked and false is returned.
				panel.resetDirty();
				return true;
			} catch (DaoException e) {
				showError(e);
			}
		}
		return false;
	}
	
	/**
	 * Сохранение изменений.
	 * 
	 * @return успешно сохранено?
	 */
	public boolean save() {
		// Saves whatever panel is shown now, which may be none.
		CalcPanel panel = getSelectedPanel();
		return save(panel);
	}
	
	/**
	 * Изменены данные.
	 * 
	 * @see weldalin.common.DirtyListener#changeDirty(weldalin.common.DirtyEvent)
	 */
	public void changeDirty(DirtyEvent e) {
		// The save and print actions are refreshed before the event is passed to the base class.
		updateActions();
		super.changeDirty(e);
	}
	
	public boolean isDirty() {
		// Only the shown panel counts, since it is the only one kept.
		CalcPanel panel = getSelectedPanel();
		if(panel != null && panel.isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * Выбор действия.
	 * 
	 * @param e параметры.
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands match the names given to the actions and the menu item; any other command goes
		// to the base class.
		if ("add_item".equals(e.getActionCommand())) {
			addCalc();
		} else if ("del_item".equals(e.getActionCommand())) {
			delCalc();
		} else if ("open_calc".equals(e.getActionCommand())) {
			openCalc();
		} else if ("print".equals(e.getActionCommand())) {
			CalcPanel panel = getSelectedPanel();
			if(panel != null) {
				try {
					// The inner finally restores the cursor even when printReport throws; a
					// LoadReportException is then shown to the user.
					waitCursor();
					try {
						panel.printReport();
					} finally {
						defaultCursor();
					}
				} catch (LoadReportException loadEx) {
					showError(loadEx);
				}
			}
		} else if ("normdoc".equals(e.getActionCommand())) {
			showNormDoc();
		} else {
			super.actionPerformed(e);
		}
	}
	
	/** 
	 * @see and.swing.ClosingTabListener#closingTab(and.swing.ClosingTabEvent)
	 */
	@Override
	public boolean closingTab(ClosingTabEvent e) {
		// Closing the tab is always allowed.
		return true;
	}

	/**
	 * Показать нормативную документацию.
	 */
	protected abstract void showNormDoc();

	/**
	 * Модель 1-ого уровня - список расчетов.
	 * 
	 */
	private class CalcTableModel extends
			AbstractSortedModel<CalcHead> {

		private static final long serialVersionUID = 1L;

		/**
		 * @see and.swing.AbstractSortedModel#getList()
		 */
		public List<CalcHead> getList() {
			// Returns the outer field each time, so the list set by reloadCalcList is used without
			// a new model.
			return calcList;
		}

		/**
		 * @see and.swing.AbstractSortedModel#getColumnCount()
		 */
		public int getColumnCount() {
			return 1;
		}

		/**
		 * @see and.swing.AbstractSortedModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The only column is the title.
			return calcList.get(rowIndex).getTitle();
		}

		/**
		 * @see and.swing.AbstractSortedModel#setValueAt(java.lang.Object, int,
		 *      int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The head is changed and stored only when the title differs; a head with a null title
			// is always updated. If updateHead fails, the new title stays on the head in memory
			// and the error is shown.
			CalcHead calcHead = calcList.get(rowIndex);
			if (calcHead.getTitle() == null
					|| !calcHead.getTitle().equals(aValue)) {
				calcHead.setTitle((String) aValue);
				try {
					getController().updateHead(calcHead,
							getTaskParams().getNuCode());
				} catch (DaoException e) {
					showError(e);
				}
			}
		}

		/**
		 * @see and.swing.AbstractSortedModel#getColumnName(int)
		 */
		public String getColumnName(int column) {
			return "Наименование расчета";
		}

		/**
		 * @see and.swing.AbstractSortedModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		/**
		 * @see and.swing.AbstractSortedModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Titles can be edited only when the whole panel is editable.
			return isEditable();
		}

	}

}
