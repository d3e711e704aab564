/*
 * Builds an inventory editing panel: a sources panel, with a tabbed area below holding a
 * calculation panel and a pollutant table, and each of these is registered as a source-selected
 * listener on the sources panel so they all follow the chosen source. Property changes flow one
 * way into propertyChange: "diameter", "burnVolume" and "workHours" from the sources panel trigger
 * recalculation in the calc panel, "pollutants" from the calc panel refreshes the pollutant table,
 * and "period" swaps the bottom area and reloads data. setParams reloads the inventory for a new
 * period and user, and setInventory hands it to the calc panel before the superclass.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.view.EmissionSourcePanel;
import weldalin.ecosafe.air.inventory.view.InventoryPollPanel;
import weldalin.ecosafe.air.inventory.view.InventoryShortPanel;
import weldalin.ecosafe.air.inventory.view.SourceSelectedListener;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.FlambeauInventory;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FlambeauInvPanel extends InventoryShortPanel implements SourceSelectedListener, ActionListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	protected FlambeauCalcPanel calcPanel;
	protected EmissionSourcePanel sourcesPanel;
	private JMenu printMenu;
	private JTabbedPane tabPane;
	private JPanel tabPanel;

	public FlambeauInvPanel(TaskView taskView, Flambeau7Controller controller, Inventory inventory) throws DaoException {
		super(taskView, controller, inventory);
	}
	
	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("png", "");
	}

	/**
	 * The norm document page depends on the task name: "PaymentPng274Task" opens p274.htm, and
	 * every other task opens ppPng.htm.
	 */
	protected void showNormDoc() {
		if(getTaskView().getTaskController().getTaskName().equals("PaymentPng274Task"))
			getTaskView().getTaskShell().showHelp("air/airnormdoc", "p274.htm");
		else
			getTaskView().getTaskShell().showHelp("air/airnormdoc", "ppPng.htm");
	}
	
	
	/* (non-Javadoc)
	 * @see weldalin.common.view.TaskPanel#createToolBar()
	 */
	protected JToolBar createToolBar() {
		JToolBar toolBar = new ToolBar();
		((ToolBar)toolBar).setTextVisible(true);
		toolBar.setFloatable(false);
		// Editing actions appear only with a controller and in editable mode; the cast works
		// because createSourcesPanel always builds a FlambeauSourcePanel.
		if(getController() != null && isEditable()) {
			toolBar.add(getSaveAction());
			toolBar.addSeparator();
			toolBar.add(((FlambeauSourcePanel)getSourcesPanel()).getSelectSourceAction());
			toolBar.add(getSourcesPanel().getAddAction());
			toolBar.add(getSourcesPanel().getDelAction());
			toolBar.addSeparator();
			toolBar.add(getSourcesPanel().getSelectAction());
		}
		return toolBar;
	}
	
	public void addTools(Action action) {
		getToolBar().add(action);
	}

	@Override
	public void setCanShellLink(boolean canShellLink) {		
		// The argument is ignored, so shell linking is always switched off for this panel.
		super.setCanShellLink(false);
	}

	protected Inventory loadInventory() throws DaoException {
		if(getController() != null) {
			// A negative period is replaced by params with period 0, keeping the year and user
			// code, before querying; with no controller the result is null.
			if(params.getPeriod() < 0)
				params = new TaskParams("", params.getYear(), 0, params.getNuCode());
			return getController().getInventory(params.getYear(), params.getPeriod(), params.getNuCode(), params.getRegionCode());
		}
		return null;
	}
	
	@Override
	protected Flambeau7Controller getController() {
		return (Flambeau7Controller)super.getController();
	}

	@Override
	public FlambeauInventory getInventory() {
		return (FlambeauInventory)super.getInventory();
	}

	protected EmissionSourcePanel createSourcesPanel() {
		// The field is set here, so getCurrentSource can be used only after this method has run.
		sourcesPanel = new FlambeauSourcePanel(getTaskView().getTaskShell(), getInventory(), getController());
		sourcesPanel.addSourceSelectedListener(this);
		sourcesPanel.addFocusListener(getFocusListener());

		sourcesPanel.getSourcesTable().getColumnModel().getSelectionModel().addListSelectionListener(
		    new TaskPanel.TableColumnListener(this, (JTableExt)sourcesPanel.getSourcesTable()));
		
		// These three property names are the ones propertyChange turns into recalculations in the
		// calc panel.
		sourcesPanel.addPropertyChangeListener("diameter",this);
		sourcesPanel.addPropertyChangeListener("burnVolume",this);
		sourcesPanel.addPropertyChangeListener("workHours",this);
		return sourcesPanel;
	}
	
	public EmissionSource getCurrentSource() {
		return sourcesPanel.getCurrentSource();
	}
	
	protected InventoryPollPanel createPollPanel() {
		final InventoryPollPanel pollPanel = new FlambeauPollPanel(getTaskView().getTaskShell(), getInventory(), getController(), isEditable());
		// Registering as a listener keeps the pollutant table in step with the selected source.
		getSourcesPanel().addSourceSelectedListener(pollPanel);

		pollPanel.getPollTable().getColumnModel().getSelectionModel().addListSelectionListener(
		new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Column selection changes in the pollutant table are passed to
				// changeColumnSelection.
				changeColumnSelection(pollPanel.getPollTable());
			}
		 });

		pollPanel.getPollTable().addFocusListener(getFocusListener());
		return pollPanel;
	}
	
	protected JPanel createParamsPanel() {
		return new JPanel(new FlowLayout(FlowLayout.LEFT));
	}
	
	protected Component getBottomComponent() {
		return getTabPanel();
	}
	
	private JPanel getTabPanel() {
		// Built once and reused, so the bottom component keeps one container whose content
		// propertyChange can swap.
		if(tabPanel == null) {
			tabPanel = new JPanel(new BorderLayout());
			tabPanel.add(getTabPane(), BorderLayout.CENTER);
		}
		return tabPanel;
	}
	
	private JTabbedPane getTabPane() {
		// Unlike the other getters, this creates a new tabbed pane on every call and registers the
		// "pollutants" listener on the calc panel again each time.
		tabPane = new JTabbedPane();
		tabPane.addTab("Исходные данные по ПНГ", getCalcPanel());
		tabPane.addTab("Вещества", getPollPanel());
		getCalcPanel().addPropertyChangeListener("pollutants", this);
		return tabPane;
	}
	
	protected FlambeauCalcPanel getCalcPanel() {
		// Created lazily and registered as a source listener only on its first creation.
		if(calcPanel == null) {
			calcPanel = new FlambeauCalcPanel(getTaskView().getTaskShell(), getInventory(), getController(), isEditable());
			calcPanel.addFocusListener(getFocusListener());
			getSourcesPanel().addSourceSelectedListener(calcPanel);
		}
		return calcPanel;
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("pollutants".equals(evt.getPropertyName())) {
            getPollPanel().update();
        }
        else if("period".equals(evt.getPropertyName())) {
            try {
                // Any period other than 5 restores the tabbed pane; period 5 replaces it with a
                // yearly pollutant panel. The layout is then revalidated and the data reloaded for
                // the new period, and any failure is reported through showError.
                if(((Integer)evt.getNewValue()).intValue() != 5 && getTabPanel().getComponent(0) != getTabPane())  {
                    getTabPanel().removeAll();
                    getTabPanel().add(getTabPane(), BorderLayout.CENTER);
                }
                if(((Integer)evt.getNewValue()).intValue() == 5 && getTabPanel().getComponent(0) != getPollPanel())  {
                    getTabPanel().removeAll();
                    getTabPanel().add(getYearPollPanel(), BorderLayout.CENTER);
                }
                getTabPanel().revalidate();
                setParams(getNatureUser(), ((Integer)evt.getNewValue()).intValue());
            }
            catch(Exception e) {
                showError(e);
            }
        }
        else if("diameter".equals(evt.getPropertyName())) {
            try {
                // A null diameter is passed to calcRate as 0.0.
                getCalcPanel().calcRate((evt.getNewValue()!=null?((Number)evt.getNewValue()).doubleValue():0.0d));
            }
            catch(Exception e) {
                showError(e);
            }
        }
        else if("burnVolume".equals(evt.getPropertyName())) {
            try {
                // Burn volume changes recompute the amount first and then the rate.
                getCalcPanel().calcAmountSec();
                getCalcPanel().calcRate();
            }
            catch(Exception e) {
                showError(e);
            }
        }
        else if("workHours".equals(evt.getPropertyName())) {
           try {
               // Work hour changes take the same recalculation path as burn volume changes.
               getCalcPanel().calcAmountSec();
               getCalcPanel().calcRate();
           }
           catch(Exception e) {
               showError(e);
           }
       }       
    }
    
	private Component getYearPollPanel() {
		// Each call builds a new yearly panel and adds it as another source listener.
		final InventoryPollPanel pollYearPanel = new FlambeauYearPollPanel(getTaskView().getTaskShell(), getInventory(), getController(), isEditable());
		getSourcesPanel().addSourceSelectedListener(pollYearPanel);

		pollYearPanel.getPollTable().getColumnModel().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						changeColumnSelection(pollYearPanel.getPollTable());
					}
				});

		pollYearPanel.getPollTable().addFocusListener(getFocusListener());
		return pollYearPanel;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The wait cursor is restored in finally even if printing throws; any other command goes
		// to the superclass.
		if("print_calc".equals(e.getActionCommand())) {
			waitCursor();
			try {				
				getCalcPanel().printCalc();
			}
			finally {
				defaultCursor();
			}
		}
		else
			super.actionPerformed(e);
	}

	public JMenuBar createMenuBar() {
		// The menu bar is built once and reused on later calls.
		if (menuBar==null) {
			menuBar = new JMenuBar();
			menuBar.add(createServiceMenu());
			// The print menu is left out when TaskParams.KIND_PROG is 2.
			if (TaskParams.KIND_PROG!=2)
				menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}	

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.inventory.view.InventoryShortPanel#createServiceMenu()
	 */
	protected JMenu createServiceMenu() {
		JMenu serviceMenu = new JMenu("Сервис");
		// Save and source actions are offered only in editable mode, so a read-only panel gets an
		// empty Service menu.
		if(isEditable()) {
			serviceMenu.add(getSaveAction());
			serviceMenu.addSeparator();
			serviceMenu.add(((FlambeauSourcePanel)getSourcesPanel()).getSelectSourceAction());
			serviceMenu.add(getSourcesPanel().getAddAction());
			serviceMenu.add(getSourcesPanel().getDelAction());
		}
		return serviceMenu;
	}

	protected JMenu getPrintMenu() {
		if(printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(createPrintCalcItem());
		}
		return printMenu;
	}

	private JMenuItem createPrintCalcItem() {
		JMenuItem item = new JMenuItem("Расчет выбросов");
		// This command routes the click to the print_calc branch of actionPerformed.
		item.setActionCommand("print_calc");
		item.addActionListener(this);
		return item;
	}

	public void setParams(INatureUser nu, int period) throws DaoException {
		waitCursor();
		try {
			
			// The year is kept from the current params; a null user gives a null user code.
			TaskParams params = new TaskParams("", getTaskParams().getYear(), period, nu != null ? nu.getId() : null);
			// Unchanged params return at once; the finally block still restores the cursor.
			if(params.equals(this.params))
				return;

			// With unsaved changes, a refused close aborts before the params are replaced.
			if(getInventory().isDirty() && ! canClose())
				return;
			
			this.params = params;
			
			// Any user that is not a NatureUser instance is looked up again by its code.
			if(nu instanceof NatureUser)
				this.natureUser = (NatureUser)nu;
			else 
				this.natureUser = getTaskView().getTaskShell().getNatureUserController().findNatureUser(params.getNuCode());

			setInventory(loadInventory());
			// A freshly loaded inventory has nothing to save, so the save action starts disabled.
			getSaveAction().setEnabled(false);
			repaint();
		}
		finally {
			defaultCursor();
		}
	}
	@Override
	public void setInventory(Inventory inventory) {
		// The calc panel receives the inventory before the superclass updates the rest of the
		// panel.
		getCalcPanel().setInventory(inventory);
		super.setInventory(inventory);
	}
}
