/*
 * Serves as the base view for single-calculation tasks: subclasses supply the calc panel, a kind
 * code, and norm-doc and help display. createPanel stores the current task params and wraps the
 * subclass panel in a SingleCalcTaskPanel. findCalc turns the params' extra data into a calc id,
 * loads the calc and its toxic failure record, syncs the record's kind, and creates a new calc
 * when none exists. Stored params override the inherited ones until this view's panel closes.
 */
package weldalin.ecosafe.failure.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;

import and.dbcomp.dao.DaoException;

import java.util.Map;

public abstract class SingleCalcTaskView extends AbstractTaskView {

	protected TaskParams taskParams;

	private ToxicFailureController toxicController;

	public abstract void showNormDoc();

	public abstract void showHelp();

	@Override
	public void panelClosed(Object panel) {
		// Clears the stored params only for this view's own panel, so getTaskParams falls back to
		// the inherited value.
		if (panel == this.panel) {
			this.taskParams = null;
		}
		super.panelClosed(panel);
	}

	@Override
	public TaskParams getTaskParams() {
		return taskParams == null ? super.getTaskParams() : taskParams;
	}

	public void setTaskParams(TaskParams taskParams) {
		this.taskParams = taskParams;
	}

	protected Object createPanel() {
		Object result = null;
		taskParams = getTaskParams();
		try {
			result = new SingleCalcTaskPanel(this, createCalcPanel());
		} catch (DaoException e) {
			// On a DaoException the error is shown and null is returned instead of a panel.
			getTaskShell().showError(e);
		}
		return result;
	}

	protected abstract CalcPanel createCalcPanel() throws DaoException;

	/**
	 * The id comes from extra data: a long[] gives its first element, a Map gives its "POS" entry
	 * parsed as text (so "42" gives 42), a Long is used as is, and anything else leaves 0. Without
	 * a TaskParamsExt or extra data, null is returned.
	 */
	protected CalcHead findCalc() throws DaoException {
		CalcHead result = null;
		if (taskParams instanceof TaskParamsExt
				&& ((TaskParamsExt) taskParams).getExtData() != null) {
			Object param = ((TaskParamsExt) taskParams).getExtData();
			Long calcId = 0L;
			if (param instanceof long[])
			{
				long[] par = (long[]) param;
				calcId = par[0];
			}
			else if (param instanceof Map)
			{
				Map par = (Map) param;
				calcId = new Long(par.get("POS").toString());
			}
			else if (param instanceof Long)
			{
				calcId = (Long) param;
			}
			result = ((CalcController) this.getController()).find(getTaskParams().getNuCode(), calcId);
			try {
				// The failure record's kind is rewritten when it differs from this view's kind. A
				// missing calc is created and given the id, then takes its pollutant code and
				// source sign from the record. Lookup errors are shown, and the calc is returned
				// as loaded.
				ToxicFailure tf = getToxicFailureController().find(calcId);
				if (tf.getKind() != getKind()) {
					tf.setKind(getKind());
					getToxicFailureController().update(tf);
				}
				if (result == null) {
					result = ((CalcController) this.getController()).createNewCalc(getTaskParams().getNuCode());
					result.setId(calcId);
				}
				result.setPollCode(tf.getPollCode());
				result.setCodeSource(tf.getZv_sign());
			} catch (DaoException e) {
				getTaskShell().showError(e);
			} catch (ServiceLocatorException e) {
				getTaskShell().showError(e);
			}
		}
		return result;
	}

	protected abstract int getKind();

	public boolean isAllowed() {
		// Allowed only when the shell has nature user data.
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}

	/**
	 * Looked up once through the service locator and cached for later calls.
	 */
	private ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
		if (toxicController == null) {
			toxicController = (ToxicFailureController) ServiceLocatorFactory.getLocator()
					.getService(ToxicFailureController.class.getName());
		}
		return toxicController;
	}
}
