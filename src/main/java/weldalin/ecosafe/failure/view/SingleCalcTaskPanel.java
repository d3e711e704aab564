/*
 * Wraps a calculation panel in a task panel, with a toolbar and info panel above it and a menu bar
 * holding service, precision and help entries. Print and norm-doc commands arrive in
 * actionPerformed; every other command goes to TaskPanel. The panel listens for dirty events from
 * the calc panel, enables the save action only while unsaved changes exist, and clears the dirty
 * flag after a successful save through the CalcController.
 */
package weldalin.ecosafe.failure.view;

import weldalin.common.DirtyEvent;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.Interfaces.IPrecisionSet;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

import jdbreport.model.io.LoadReportException;

public class SingleCalcTaskPanel extends TaskPanel {

	private static final long serialVersionUID = 1L;

	private CalcPanel calcPanel;

	private JPanel topPanel;
	private JToolBar toolBar;

	private JMenuItem normDocItem;

	private Action printAction;

	private JMenu serviceMenu;
	private JMenuBar menuBar;
	private JMenu precisionMenu;

	/**
	 * The calc panel gets the user's nature data and this panel as its dirty listener before
	 * initialize places it in the layout, so it must be assigned first.
	 */
	public SingleCalcTaskPanel(TaskView taskView, CalcPanel calcPanel) {
		super(taskView);
		this.calcPanel = calcPanel;
		this.calcPanel.setNatureUser(getNatureUser());
		this.calcPanel.addDirtyListener(this);

		initialize();
	}

	/**
	 * Casts without checking, so the task view's controller must be a CalcController or a
	 * ClassCastException follows.
	 */
	private CalcController getController() {
		return (CalcController) getTaskView().getController();
	}

	private void initialize() {
		this.setSize(1000, 700);
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(calcPanel, BorderLayout.CENTER);
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(2), BorderLayout.CENTER);
		}

		return topPanel;
	}

	/**
	 * Save and print use the same Action instances as the service menu, so enabling or disabling
	 * save affects both places.
	 */
	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);

			if (isEditable()) {
				toolBar.add(getSaveAction());
				toolBar.addSeparator();
			}
			toolBar.add(getPrintAction());
		}
		return toolBar;
	}

	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());

			// The norm-doc item is added to the help menu only once, because the menu bar is built
			// only on the first call.
			getHelpMenu().add(getNormDocItem());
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
			// The precision submenu appears only when the calc panel implements IPrecisionSet and
			// reports a range list.
			if (calcPanel instanceof IPrecisionSet)
				if(getPrecisionMenu() != null) {
					serviceMenu.add(getPrecisionMenu());
				}
			serviceMenu.add(getPrintAction());
		}
		return serviceMenu;
	}
	/**
	 * A null range list returns null without caching, so later calls ask again. Each digit becomes
	 * a radio item in one ButtonGroup, and the current precision is preselected. For example,
	 * digits {2, 4, 6} with precision 4 selects "4 цифр"; if no digit matches, none is selected.
	 * An exception shows its message and returns the menu as far as it was filled.
	 */
	private JMenu getPrecisionMenu() {
		if(precisionMenu == null) {
			int[] digits = ((IPrecisionSet) calcPanel).PrecisionRangeList();
			if(digits == null)
				return null;
			int precision = ((IPrecisionSet) calcPanel).getPrecision();
			try
			{
				precisionMenu = new javax.swing.JMenu("Точность округления при расчетах");
				if (precisionMenu == null) {
					precisionMenu = new javax.swing.JMenu();
					if  (precisionMenu != null)
						precisionMenu.setText("Точность округления при расчетах");
				}
				ButtonGroup digitGroup = new ButtonGroup();
				for(int d:digits) {
					JRadioButtonMenuItem digitItem = new JRadioButtonMenuItem(new RadioButtonAction(d, " цифр"));
					if(d == precision)
						digitItem.setSelected(true);
					digitGroup.add(digitItem);
					precisionMenu.add(digitItem);
				}
			} catch (Exception e) {
				showError(e.getMessage());
				e.printStackTrace();
			}
		}

		return precisionMenu;
	}
	protected Action getPrintAction() {
		if (printAction == null) {
			// The action is built with the string "print", the same command actionPerformed checks
			// for.
			printAction = new EcosafeBaseAction("print", this);
		}
		return printAction;
	}

	public JMenuItem getNormDocItem() {
		if (normDocItem == null) {
			normDocItem = new JMenuItem();
			normDocItem.setText("Нормативная документация");
			normDocItem.setActionCommand("normdoc");
			normDocItem.addActionListener(this);
		}

		return normDocItem;
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		String action = event.getActionCommand();

		if ("print".equals(action)) {
			CalcPanel calcPanel = this.calcPanel;
			if (calcPanel != null) {
				try {
					// The finally block restores the cursor even when printReport throws, and a
					// LoadReportException is then shown as an error.
					waitCursor();
					try {
						calcPanel.printReport();
					} finally {
						defaultCursor();
					}
				} catch (LoadReportException e) {
					showError(e);
				}
			}
		} else if ("normdoc".equals(action)) {
			showNormDoc();
		} else
			super.actionPerformed(event);
	}

	protected void showNormDoc() {
		((SingleCalcTaskView) getTaskView()).showNormDoc();
	}

	protected void showHelp() {
		((SingleCalcTaskView) getTaskView()).showHelp();
	}

	@Override
	public void changeDirty(DirtyEvent event) {
		// Refreshes the save action's enabled state from the new dirty flag, then passes the event
		// on to TaskPanel.
		updateActions();
		super.changeDirty(event);
	}

	protected void updateActions() {
		getSaveAction().setEnabled(isDirty());
	}

	public boolean isDirty() {
		// Dirty state lives entirely in the calc panel; this panel keeps no flag of its own.
		return calcPanel.isDirty();
	}

	public boolean save() {
		try {
			// Persists the calc under the task's NU code. The dirty flag is reset only after
			// update succeeds, so a failed save leaves the panel dirty and save enabled, and
			// returns false.
			getController().update(calcPanel.getCalc(), getTaskParams().getNuCode());
			calcPanel.resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
	}

	/**
	 * The label is the digit plus the suffix, so 3 with " цифр" reads "3 цифр". The cast is only
	 * reached from the precision menu, which is built only for IPrecisionSet panels.
	 */
	class RadioButtonAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		protected int digit;
		RadioButtonAction(int digit) {
			super(Integer.toString(digit));
			this.digit = digit;
		}
		RadioButtonAction(int digit, String suf) {
			super(Integer.toString(digit) + suf);
			this.digit = digit;
		}
		@Override
		public void actionPerformed(ActionEvent evt){
			((IPrecisionSet) calcPanel).setPrecision(digit);
		}

	}
}
