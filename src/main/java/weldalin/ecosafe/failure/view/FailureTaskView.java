/*
 * Base task view for failure calculations. It creates a FailureTaskPanel around the calculation
 * panel a subclass builds, and resolves which calculation to open from the task parameters.
 * findCalc prefers a ToxicFailure found by the given id, forcing its kind to getKind. Otherwise it
 * falls back to the CalcController and creates a new calculation when none exists.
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

public abstract class FailureTaskView extends AbstractTaskView {
	
	protected TaskParams taskParams;
	private ToxicFailureController toxicController;
	
	public abstract void showNormDoc();
	
	public abstract void showHelp();
	
	/**
	 * Обработка закрытия панели. 
	 */
	public void panelClosed(Object panel) {
		// Params are cleared only when this view's own panel closes, so getTaskParams then falls
		// back to the inherited value.
		if(this.panel == panel){
			taskParams = null;
		}
		super.panelClosed(panel);
	}
	
	public TaskParams getTaskParams() {
		return taskParams == null ? super.getTaskParams() : taskParams; 
	};

	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
	}
	
	/**
	 * This method creates the panel for the task.
	 * 
	 * @see AbstractTaskView#createPanel()
	 * 
	 * @return Object
	 */
	protected Object createPanel() {
		taskParams = getTaskParams();
		try {
			return new FailureTaskPanel(this, createCalcPanel());
		} catch (DaoException e) {
			getTaskShell().showError(e);
		}
		// On DaoException the error is shown and no panel is returned.
		return null;
	}

	protected abstract FailureCalcPanel createCalcPanel() throws DaoException;
	
	protected CalcHead findCalc() throws DaoException {
		// Without extended data no calculation is resolved and null is returned.
		if(taskParams instanceof TaskParamsExt && ((TaskParamsExt) taskParams).getExtData() != null){
			Object param = ((TaskParamsExt) taskParams).getExtData();
			// The id comes from the first element of a long[], the "POS" entry of a Map parsed as
			// a number, or a Long; any other type leaves it at 0. For example, a Map with POS "17"
			// gives 17.
			Long calcId = new Long(0);
			if (param instanceof long[]) {
				long[] par = (long[]) param;
				calcId = par[0];
			} else if (param instanceof Map) {
				Map ext = (Map) param;
				calcId = new Long(ext.get("POS").toString());
			} else if (param instanceof Long) {
				calcId = (Long) param;
			}
			ToxicFailure toxicFailure = null;
			try {
				toxicFailure = getToxicFailureController().find(calcId);
				if (toxicFailure.getKind() != getKind()) {
					// A stored kind that differs from this view's kind is overwritten and saved at
					// once.
					toxicFailure.setKind(getKind());
					getToxicFailureController().update(toxicFailure);
				}
			} catch (DaoException e) {
				getTaskShell().showError(e);
			} catch (ServiceLocatorException e) {
				getTaskShell().showError(e);
			}
			
			CalcHead calcHead;
			if (toxicFailure != null)
				calcHead = new CalcHead(toxicFailure);
			else
				calcHead = ((CalcController) getController()).find(getTaskParams().getNuCode(), calcId);
			if (calcHead == null) {
				calcHead = ((CalcController) getController()).createNewCalc(getTaskParams().getNuCode());
				calcHead.setId(calcId);
			}
			return calcHead;
		}
		return null;
	}
	
	protected abstract int getKind();
	
	public boolean isAllowed() {
		if(getTaskShell().getNatureUser()!= null){ 
			return true;
		}
		return false;
	}
	
	protected ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
		if(toxicController == null)
			toxicController = (ToxicFailureController) ServiceLocatorFactory.getLocator().getService(ToxicFailureController.class.getName());
		
		return toxicController;
	}
}
