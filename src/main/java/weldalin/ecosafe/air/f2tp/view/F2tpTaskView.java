/*
 * Plugs the 2-tp air form into the task shell: it builds the main panel, registers itself as a
 * form provider, and opens the form or its register modally. setParams must run first, because it
 * stores the nature-user code that showForm and delete use and loads the years for which forms
 * exist. showForm lends its own TaskParams to getTaskParams only during the showModal call.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.FormInfo;
import weldalin.common.INatureUser;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.FormReestrPanel;
import weldalin.ecosafe.air.f2tp.F2tpController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class F2tpTaskView extends AbstractTaskView implements FormInfo {
	private TaskParams taskParams;
	private TaskParams formParams;
	private int[] years;
	
	@Override
	public TaskParams getTaskParams() {
		return taskParams != null ? taskParams : super.getTaskParams();
	}
	
	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
	}
	
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/f2tp/resources/f2tp.png"));
	}

	protected Object createPanel() {
		try {
			INatureUser nu = getTaskShell().getNatureUser();
			// With no nature user, or a user that has child users, a union panel is built;
			// otherwise a single-user panel is built. On error, the shell shows it and no panel is
			// returned.
			if(nu == null || ((F2tpController)getController()).getNatureUserController().isExistsChilds(nu.getId()))
				return new F2tpUnionPanel(this);
			else
				return new F2tpPanel(this, false);
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
			return null;
		}
	}

	public boolean isAllowed() throws WeldalinException{
		return true;
	}
	
	@Override
	public void setTaskShell(TaskShell taskShell) {
		super.setTaskShell(taskShell);
		// Registration under form code 3 happens only when the program kind constant equals 2.
		if(TaskParams.KIND_PROG == 2)
			taskShell.registerForm(3, this);
	}

	public long getCode() {
		return 1L;
	}

	public String getFormTitle() {
		return "Форма 2-тп (воздух)";
	}
	
	public String getNamegr() {
		return "Выброс, т/год";
	}
	
	public boolean showForm(TaskView taskView, int year, String reg) {
		Object owner = taskView.getPanel();
		boolean exists = isExistsForm(year);
		// Because canInsert returns false, a year missing from years makes showForm return false
		// without opening anything.
		if (!exists && !canInsert())
			return false;
		taskParams = new TaskParams(reg, year, 0, formParams.getNuCode());
		taskView.getTaskShell().showModal(owner, this);
		// Cleared once showModal returns, so getTaskParams falls back to the shell's parameters.
		taskParams = null;
		return true;
	}
	
	public boolean showReestr(TaskView taskView, int year, String[] regs) {
		Object owner = taskView.getPanel();
		TaskParams newParams = new TaskParams(regs, true, year, 0, null);
		FormReestrPanel reestr = new F2tpFormReestrPanel(this, newParams, this);
		taskView.getTaskShell().showModal(owner, reestr);
		return true;
	}

	public boolean canDelete() {
		return true;
	}

	public boolean delete(TaskView taskView, int year, String reg) {
		try {
			((F2tpController)getController()).delete(year, reg, formParams.getNuCode());
			return true;
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
		}
		return false;
	}

	public int[] getYears() {
		return years;
	}
	
	public boolean isExistsForm(int year) {
		if (years != null) {
			for(int y : years)
				if (y == year)
					return true;
		}
		return false;
	}

	public boolean canInsert() {
		return false;
	}

	public void setParams(TaskParams params) {
		this.formParams = params;
		if(params != null) {
			try {
				years = ((F2tpController)getController()).getYears(params.getNuCode(), params.getRegionCodes(), true);
			} catch (DaoException e) {
				getTaskShell().showError(e);
			}
		} else
			years = null;		
	}	
}
