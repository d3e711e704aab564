/*
 * Task window around a FailureCalcPanel: a toolbar and info panel on top, the calculation panel in
 * the center, and a menu bar with service and help menus. It listens to the panel's dirty flag to
 * enable saving and sends print requests to the panel's printReport. On save it passes the panel's
 * CalcHead to the task view's CalcController. When the panel also implements IPrecisionSet, a
 * radio menu lets the user choose its rounding precision.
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

public class FailureTaskPanel extends TaskPanel {

	private static final long serialVersionUID = 1L;
	private FailureCalcPanel calcPanel;
	private JPanel topPanel;
	private JToolBar toolBar;
	private JMenuItem normDocItem;
	private Action printAction;
	private JMenu serviceMenu;
	private JMenuBar menuBar;
	private JMenu precisionMenu;
	
	public FailureTaskPanel(TaskView taskView, FailureCalcPanel panel) {
		super(taskView);
		calcPanel = panel;
		// Registering this panel as a dirty listener lets changeDirty keep the save action in step
		// with the calculation panel.
		calcPanel.setNatureUser(getNatureUser());
		calcPanel.addDirtyListener(this);
		initialize();
	}

	
	private CalcController getController() {
		// The task view's controller must implement CalcController, or this cast fails.
		return (CalcController) getTaskView().getController();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		setSize(1000, 700);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(calcPanel, BorderLayout.CENTER);
	}
	
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(2), BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			// Save appears only when the panel is editable, while print is always offered.
			if(isEditable()) {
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
			getHelpMenu().add(getNormDocItem());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			if (this.isEditable())
				serviceMenu.add(getSaveAction());
			if (calcPanel instanceof IPrecisionSet && getPrecisionMenu() != null)
				serviceMenu.add(getPrecisionMenu());
			serviceMenu.add(getPrintAction());
		}
		return serviceMenu; 
	}
	
	private JMenu getPrecisionMenu() {
		if (precisionMenu == null) {
			// A null range means the panel offers no precision choices, so null is returned and
			// getServiceMenu leaves the menu out. Because precisionMenu stays null, the check
			// repeats on each call.
			int[] range = ((IPrecisionSet)calcPanel).PrecisionRangeList();
			if (range == null)
				return null;
			int precision = ((IPrecisionSet)calcPanel).getPrecision();
			try {
				precisionMenu = new JMenu("Точность округления при расчетах");
				if (precisionMenu == null) {
					precisionMenu = new JMenu();
					if (precisionMenu != null) {
						precisionMenu.setText("Точность округления при расчетах");
					}
				}
				ButtonGroup digitGroup = new ButtonGroup();
				for (int value : range) {
					// Each item is labelled with its value followed by " цифр", so a value of 3
					// reads "3 цифр". The ButtonGroup keeps one choice selected at a time.
					JRadioButtonMenuItem item = new JRadioButtonMenuItem(new RadioButtonAction(value, " цифр"));
					if (value == precision)
						item.setSelected(true);
					digitGroup.add(item);
					precisionMenu.add(item);
				}
			} catch (Exception e) {
				showError(e.getMessage());
				e.printStackTrace();
			}
		}
		return precisionMenu;
	}

	
	
	protected Action getPrintAction() {
		if (printAction == null)
			printAction = new EcosafeBaseAction("print", this);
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
	
	
	public void actionPerformed(ActionEvent e) {
		if ("print".equals(e.getActionCommand())) {
			FailureCalcPanel panel = calcPanel;
			if(panel != null) {
				try {
					waitCursor();
					 // The inner finally restores the cursor even when printReport throws, before
					 // the outer catch shows the error.
					 try {
						 panel.printReport();			 
					 } finally {
						 defaultCursor();
					 }
				} catch (LoadReportException e1) {
					showError(e1);
				}
			}
		} else
		if ("normdoc".equals(e.getActionCommand())) {
			showNormDoc();
		} else
			super.actionPerformed(e);
	}

	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("topic", "index");
	}
	
	protected void showHelp(String topic, String index) {
		getTaskView().getTaskShell().showHelp(topic, index);
	}
	
	public void changeDirty(DirtyEvent e) {
		// Save enablement is refreshed before TaskPanel handles the event.
		updateActions();
		super.changeDirty(e);
	}
	
	protected void updateActions() {
		getSaveAction().setEnabled(isDirty());
	}
	
	public boolean isDirty() {
		return calcPanel.isDirty();
	}
	
	public boolean save() {
		try {
			// The dirty flag is cleared only after the controller update succeeds. On DaoException
			// it stays set, the error is shown and false is returned.
			getController().update(calcPanel.getCalc(), getTaskParams().getNuCode());
			calcPanel.resetDirty();
			return true;
		} catch (DaoException e) {
			showError(e);
			return false;
		}
	}
	
	class RadioButtonAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
		
		protected int digit;
		
		RadioButtonAction(int value) {
			super(""+value);
			digit = value;
		}
		
		RadioButtonAction(int value, String text) {
			super("" + value + text);
			digit = value;
		}

		/**
		 * calcPanel is cast to IPrecisionSet, which holds because getServiceMenu only builds the
		 * precision menu when calcPanel implements it.
		 */
		public void actionPerformed(ActionEvent event) {
			((IPrecisionSet) calcPanel).setPrecision(digit);
		}
	}
}
