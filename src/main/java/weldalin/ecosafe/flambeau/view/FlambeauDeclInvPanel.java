/*
 * Builds the declaration inventory view for flare sources. loadInventory chooses the task
 * parameters, the select controller and the inventory, and it checks whether the nature user has
 * child users. When it has, the top area is a horizontal split with a nature-user tree on the left
 * and the sources panel on the right; otherwise only the sources panel is shown. Picking another
 * user in the tree calls natureUserChange, which rebuilds the parameters with the new code and
 * reloads the inventory. The select controller is stored on the controller bean and is shared by
 * the tree pane and loadInventory.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.NuControlPane;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.view.EmissionSourcePanel;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.dao.FInventoryControllerBean;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class FlambeauDeclInvPanel extends FlambeauInvPanel implements NatureUserListener 
{
	private static final long serialVersionUID = 1L;

	private JSplitPane splitSourcePanel;
	private NuCBTreePane nuTree;
	
	/**
	 * Set by loadInventory and read by getTopComponent. It is true when the nature user has no
	 * child users or when that check failed.
	 */
	private boolean singleNu;
	private JPopupMenu formMenu;
	private ZelukCBPane nuTreePane;
	
	public FlambeauDeclInvPanel(TaskView taskView, Flambeau7Controller controller, Inventory inventory) throws DaoException
	{
		super(taskView, controller, inventory);
	}
	
	public void setFilterES(EmissionSource es)
	{
		((FlambeauDeclSourcePanel)getSourcesPanel()).setFilterES(es);	
	}
	
	/**
	 * Reads singleNu, so the result depends on loadInventory having run first. The split pane is
	 * built once and reused after that.
	 */
	protected Component getTopComponent()
	{
		if (!singleNu) return getSplitSourcePanel();
		else return getSourcesPanel();
	}
	
	/**
	 * Builds the tree pane only once. If no select controller exists yet, one is fetched from the
	 * DAO using the task shell's parameters and stored on the bean, so the pane and the bean hold
	 * the same instance. The region list is a selected-only copy taken from the task shell.
	 */
	private NuControlPane getNuRegPanel()
	{
		if (nuTreePane == null)
		{
			if (getSelectController() == null)
				setSelectController(getController().getNuInvListDAO().getSelectController(getTaskView().getTaskShell().getTaskParams()));
		
			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuTreePane = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(), getSelectController());
			// Registers this panel so that a selection in the tree reaches natureUserChange.
			nuTreePane.addNatureUserListener(this);
		}
		return nuTreePane;
	}
	
	private SelectController getSelectController()
	{
		return getController().getSelectController();
	}
	
	/**
	 * The cast requires getController() to be an FInventoryControllerBean at runtime; any other
	 * type throws ClassCastException.
	 */
	public void setSelectController(SelectController controller)
	{
		((FInventoryControllerBean)getController()).setSelectController(controller);
	}

	@Override
	public void natureUserChange(NatureUserEvent e) 
	{
		reloadInventory(e.getNewNu().getId());	
	}
	
	/**
	 * Keeps the region, year and period of the current params and swaps only the nature-user code
	 * before the base reload. A wait cursor is shown while the work runs, and the centre panel and
	 * tree are revalidated and repainted so the new sources appear.
	 */
	private void reloadInventory(String nuCode)
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		params = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nuCode);
		super.reloadInventory(params);
		this.getCenterPanel().revalidate();
		this.getCenterPanel().repaint();
		this.getNuRegPanel().revalidate();
		this.getNuRegPanel().repaint();
		this.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	protected Inventory loadInventory() throws DaoException
	{
		if (getController() != null) 
		{
			// A negative period is replaced by 0 and the region code by an empty string. For
			// example, period -1 is loaded as period 0 with the same year and code.
			if (params.getPeriod() < 0) params = new TaskParams("", params.getYear(), 0, params.getNuCode());
			// The select controller is reloaded for the same year, period and code, but its region
			// comes from the task shell's own parameters, not from params.
			setSelectController(getController().loadSelectController(params.getYear(), params.getPeriod(), 
					params.getNuCode(), getTaskView().getTaskShell().getTaskParams().getRegionCode()));
			try {
				// A user without children counts as single. If the check throws, the error is
				// shown and single mode is forced, so no tree is built.
				singleNu = !getController().getNatureUserController().isExistsChilds(getNatureUser().getId());
			} catch (WeldalinException | ServiceLocatorException e) {
				getTaskView().getTaskShell().showError(e);
				singleNu = true;
			}
			// In single mode the selection is narrowed to exactly the current code, so anything
			// reading the selection sees only this user.
			if(singleNu) {
				getSelectController().unsetSelectedAll();
				getSelectController().setSelected(params.getNuCode(), true);
			}
			Inventory inv = getController().getInventory(params.getYear(), params.getPeriod(), params.getNuCode(), params.getRegionCode());
			// This panel listens for dirty changes on the new inventory. null is returned only
			// when there is no controller.
			inv.addDirtyListener(this);
			return inv;
		}
		return null;
	}

	@Override
	protected FlambeauCalcPanel getCalcPanel() {
		// Created once. Listening to the sources panel makes the calc panel follow the selected
		// source.
		if (calcPanel == null) {
			calcPanel = new FlambeauDeclCalcPanel(getTaskView().getTaskShell(), getInventory(), getController(), isEditable());
			calcPanel.addFocusListener(getFocusListener());
			getSourcesPanel().addSourceSelectedListener(calcPanel);
		}
		return calcPanel;
	}
	
	@Override
	protected FlambeauController getController()
	{
		// Takes the controller from the task view, not the one passed to the constructor.
		return (FlambeauController) getTaskView().getController();
	}

	private JSplitPane getSplitSourcePanel()
	{
		if (splitSourcePanel == null)
		{
			// Horizontal split with a 4-pixel divider; the tree starts 300 pixels wide.
			splitSourcePanel = new JSplitPane();
			splitSourcePanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			splitSourcePanel.setLeftComponent(getNuRegPanel());
			splitSourcePanel.setRightComponent(getSourcesPanel());
			splitSourcePanel.setDividerSize(4);
			splitSourcePanel.setDividerLocation(300);
        }
        return splitSourcePanel;
	}
	
	@Override
	protected JToolBar createToolBar()
	{
		JToolBar toolBar = new ToolBar();
		((ToolBar)toolBar).setTextVisible(true);
		toolBar.setFloatable(false);
		// Without a controller or edit rights the bar gets no actions. The cast of the sources
		// panel means createSourcesPanel must produce a FlambeauDeclSourcePanel.
		if (getController() != null && isEditable()) {
			toolBar.add(getSaveAction());
			toolBar.addSeparator();
			toolBar.add(((FlambeauDeclSourcePanel)getSourcesPanel()).getFormInvListAction());
			toolBar.addSeparator();
			toolBar.add(getSourcesPanel().getSelectAction());
		}
		return toolBar;
	}
	
	/**
	 * Popup built once, holding the sources panel's two forming actions: the per-period list and
	 * the per-year list.
	 */
	private JPopupMenu getFormMenu(){
		if (formMenu == null){
			formMenu = new JPopupMenu("Сформировать");
			formMenu.setLabel("Сформировать");
			formMenu.add(new JMenuItem(((FlambeauDeclSourcePanel)getSourcesPanel()).getFormInvListAction()));
			formMenu.add(new JMenuItem(((FlambeauDeclSourcePanel)getSourcesPanel()).getFormInvYearListAction()));
		}
		return formMenu;
	}
	
	@Override
	protected EmissionSourcePanel createSourcesPanel()
	{
		// Column selection in the sources table and changes to the diameter, burnVolume and
		// workHours properties are routed back to this panel.
		sourcesPanel = new FlambeauDeclSourcePanel(getTaskView().getTaskShell(), getInventory(), getController());
		sourcesPanel.addSourceSelectedListener(this);
		sourcesPanel.addFocusListener(getFocusListener());
        sourcesPanel.getSourcesTable().getColumnModel().getSelectionModel().addListSelectionListener(new TaskPanel.TableColumnListener(this, (JTableExt) sourcesPanel.getSourcesTable()));
        sourcesPanel.addPropertyChangeListener("diameter", this);
        sourcesPanel.addPropertyChangeListener("burnVolume", this);
        sourcesPanel.addPropertyChangeListener("workHours", this);
		return sourcesPanel;
	}
	
	@Override
	public boolean save() 
	{
		return super.save();
	}
}
