/*
 * Task view for inventories that also serves as form information (code 8), registering itself with
 * each shell it receives through registerForm(3, this). createPanel returns a union panel when the
 * nature-user list for the current params is non-empty and a single InventoryPanel otherwise.
 * setParams loads the years that have a form, and isExistsForm and showForm read them. showForm
 * sets taskParams to the chosen region, year and nature-user code only while its modal dialog is
 * open, so the panel built for it uses those values.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.FormInfo;
import weldalin.common.INatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class InventoryTaskView extends AbstractTaskView implements FormInfo {

    /**
     * While non-null this replaces the inherited params; setTaskParams sets it, and showForm sets
     * it during its modal call.
     */
    private TaskParams taskParams;
    /**
     * Params given to setParams; showForm takes its nature-user code from here.
     */
    private TaskParams formParams;
    /**
     * Years that have a form, or null when setParams received null.
     */
    private int[] years;

    protected Icon createIcon() {
	return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/inventory/resources/inv.png"));
    }

    protected Object createPanel() {
	TaskParams params = getTaskParams();
	try {
	    List<INatureUser> list = null;
	    try {
		list = ((InventoryController) getController()).
		getNatureUserController().getINatureUserList(params.getRegionCodes(),true, params.getNuCode());
	    } catch (ServiceLocatorException e) {
		// A service lookup failure only prints the trace and leaves list null, which selects the
		// plain InventoryPanel.
		e.printStackTrace();
	    }
	    // Null or empty list gives InventoryPanel, whose controller comes from the task controller
	    // rather than getController().
	    if (list != null && list.size() > 0)
		return new InventoryUnionPanel(this,
			(InventoryController)getController(), null);
	    else
		return new InventoryPanel(this,
			(InventoryController)getTaskController().getController());
	} catch (DaoException e) {
	    // DAO and application errors are shown through the shell and no panel is created.
	    getTaskShell().showError(e);
	    return null;
	} catch (WeldalinException e) {
	    getTaskShell().showError(e);
	    return null;
	}
    }

    @Override
    public void panelClosed(Object panel) {
	// Closing the main panel first closes its child panels and then drops taskParams; when a
	// different InventoryPanel closes, the main panel is asked to close that one child.
	if (this.panel == panel) {
	    if (panel instanceof InventoryPanel) {
		((InventoryPanel) this.panel).closeChildPanels();
	    }
	    super.panelClosed(panel);
	    taskParams = null;
	} else if (this.panel != null) {
	    if (panel instanceof InventoryPanel) {
		((InventoryPanel) this.panel).closeChildPanel(panel);
	    }
	}

    }

    @Override
    public TaskParams getTaskParams() {
	return taskParams == null ? super.getTaskParams() : taskParams;
    }

    @Override
    public void setTaskParams(TaskParams params) {
	taskParams = params;
    }

    @Override
    public void setTaskShell(TaskShell taskShell) {
	super.setTaskShell(taskShell);
	taskShell.registerForm(3, this);
    }

    public boolean canDelete() {
	return false;
    }

    public boolean canInsert() {
	return false;
    }

    public boolean delete(TaskView source, int year,String reg_code) {
	return false;
    }


    public long getCode() {
	return 8;
    }

    public String getNamegr() {
	return "Наличие формы";
    }

    public int[] getYears() {
	return years;
    }

    public boolean isExistsForm(int year) {
	// Linear scan of years, e.g. years {2, 3} with year 3 gives true, year 4 gives false; null
	// years always gives false.
	if (years != null) {
	    for (int y : years) {
		if (y == year)
		    return true;
	    }
	    return false;
	} else
	    return false;
    }

    public boolean showForm(TaskView source, int year,String reg_code) {
	Object owner = source.getPanel();
	boolean exists = isExistsForm(year);

	// canInsert always returns false, so a form opens only for a year found in years.
	if (exists || canInsert()) {
	    // formParams must have been set through setParams, otherwise getNuCode throws
	    // NullPointerException.
	    taskParams = new TaskParams(reg_code, year, 0,formParams.getNuCode());
	    source.getTaskShell().showModal(owner, this);
	    // Reset once showModal returns, so later panels go back to the inherited params.
	    taskParams = null;
	    return true;
	} else {
	    return false;
	}
    }

    public boolean showReestr(TaskView source, int year, String[] regs) {
	Object owner = source.getPanel();
	// Opens the register panel for all given regions and the year without checking that a form
	// exists, and always reports true.
	TaskParams newParams = new TaskParams(regs, true, year, 0, null);
	InvFormReestrPanel reestr = new InvFormReestrPanel(this, newParams, this);
	source.getTaskShell().showModal(owner, reestr);
	return true;
    }

    public String getFormTitle() {
	return "Инвентаризация источников выбросов (форма 1-воздух)";
    }

    public void setParams(TaskParams p) {
	formParams = p;
	if (formParams != null) {
	    try {
		// If the DAO call fails, the error is shown and years keeps its previous value.
		years = ((InventoryController) this.getController()).getYears(formParams.getNuCode(), formParams.getRegionCodes(), true);
	    } catch (DaoException e) {
		this.getTaskShell().showError(e);
	    }
	} else
	    years = null;
    }

}
