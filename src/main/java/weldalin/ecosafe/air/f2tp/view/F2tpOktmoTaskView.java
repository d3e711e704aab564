/*
 * Presents the air-emissions form both as a task view and as a FormInfo entry, so a task shell can
 * list, open, browse and delete it per year and region. setParams has to come first: it stores the
 * form parameters and loads the years that have data. isExistsForm, showForm and delete all rely
 * on those stored values. showForm swaps in per-call TaskParams around a modal display.
 * createPanel picks between a union panel and a single-user panel.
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

public class F2tpOktmoTaskView extends AbstractTaskView implements FormInfo {
	
	/**
	 * Set by setTaskParams or for the length of a showForm call; while non-null it overrides the
	 * parameters the superclass would return.
	 */
	private TaskParams taskParams;
	private TaskParams formParams;
	
	/**
	 * Years with stored data for the current formParams; null when no params are set.
	 */
	private int[] years;

	@Override
	public TaskParams getTaskParams() {
		if(taskParams != null) {
			return taskParams;
		}
		return super.getTaskParams();
	}

	public void setTaskParams(TaskParams params) {
		taskParams = params;
	}

	@Override
	protected Icon createIcon() {
		return new ImageIcon(this.getClass().getResource(
				"/weldalin/ecosafe/air/f2tp/resources/f2tp.png"));
	}

	@Override
	protected Object createPanel() {
		try {
			INatureUser nu = getTaskShell().getNatureUser();
			// A missing nature user, or one whose id has child records according to the
			// controller, gets the union panel; only a user without children gets the plain panel.
			if (nu == null
					|| ((F2tpController) getController()).getNatureUserController()
							.isExistsChilds(nu.getId())) {
				return new F2tpUnionPanel(this, true);
			}
			return new F2tpPanel(this, true);
		} catch (WeldalinException ex) {
			getTaskShell().showError(ex);
		}
		return null;
	}

	@Override
	public boolean isAllowed() throws WeldalinException {
		return true;
	}

	@Override
	public void setTaskShell(TaskShell taskShell) {
		super.setTaskShell(taskShell);
		if (TaskParams.KIND_PROG == 2)
			taskShell.registerForm(3, this);
	}
	
	@Override
	public long getCode() {
		return 1;
	}

	@Override
	public String getFormTitle() {
		return "Форма 2-тп (воздух)";
	}

	@Override
	public String getNamegr() {
		return "Выброс, т/год";
	}

	@Override
	public boolean showForm(TaskView taskView, int year, String reg) {
		Object owner = taskView.getPanel();
		boolean exists = isExistsForm(year);
		// canInsert always returns false here, so a year not found in years makes showForm return
		// false without showing anything.
		if (!exists && !canInsert())
			return false;
		// The params built here are what getTaskParams returns while the modal form is displayed;
		// they are cleared once showModal returns, so later calls fall back to the superclass.
		taskParams = new TaskParams(reg, year, 0, formParams.getNuCode());
		taskView.getTaskShell().showModal(owner, this);
		taskParams = null;
		return true;
	}

	@Override
	public boolean showReestr(TaskView taskView, int year, String[] regs) {
		Object owner = taskView.getPanel();
		// The register covers every given region at once, whereas showForm targets a single
		// region.
		TaskParams newParams = new TaskParams(regs, true, year, 0, null);
		FormReestrPanel reestr = new F2tpFormReestrPanel(this, newParams, this);
		taskView.getTaskShell().showModal(owner, reestr);
		return true;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public boolean delete(TaskView taskView, int year, String reg) {
		try {
			((F2tpController)getController()).delete(year, reg, formParams.getNuCode());
			return true;
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
		}
		return false;
	}

	@Override
	public int[] getYears() {
		return years;
	}
	@Override
	public boolean isExistsForm(int year) {
		// Linear scan of years; a null years array means no form exists for any year.
		if (years != null) {
			for (int y : years) {
				if (y == year) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean canInsert() {
		return false;
	}
	@Override
	public void setParams(TaskParams params) {
		formParams = params;
		if(formParams != null){
			try {
				// If loading fails, the error is shown and years keeps whatever it held before.
				years = ((F2tpController)getController()).getYears(params.getNuCode(), params.getRegionCodes(), true);
			} catch (DaoException e) {
				getTaskShell().showError(e);
			}
		}
		else {
			years = null;
		}
	}
	
}
