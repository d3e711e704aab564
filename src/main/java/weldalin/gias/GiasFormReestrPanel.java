/*
 * Registry dialog for one form that takes its list of years and its per-user presence list from a
 * CommonInfoTaskView.
 */
package weldalin.gias;

import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.view.FormData;
import weldalin.common.view.FormReestrPanel;

import and.dbcomp.dao.DaoException;

public class GiasFormReestrPanel extends FormReestrPanel {

	private static final long serialVersionUID = 1L;

	private CommonInfoTaskView commonTaskView;
	
	/**
	 * @param taskView
	 * @param params
	 * @param formInfo
	 */
	public GiasFormReestrPanel(CommonInfoTaskView taskView, TaskParams params,
			FormInfo formInfo) {
		super(taskView, params, formInfo);
		commonTaskView = taskView;
	}

	public java.util.List<FormData> getFormList() {
		try {
			// The current filter value is passed as the presence kind, and the selected year and
			// the region list's regions narrow the query; on a DAO error the error is shown and
			// null is returned.
			return commonTaskView.getFormPresence(formInfo.getCode(),getSelectedYear(),regionList.getRegions(),currentFiltr);
		} catch (DaoException e) {
			showError(e);
			return null;
		}
	}

	public int[] getYears() {
		try {
			return commonTaskView.getYears(formInfo.getCode());
		} catch (DaoException e) {
			showError(e);
			return null;
		}
	}

}
