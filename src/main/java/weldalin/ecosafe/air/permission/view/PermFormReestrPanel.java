/*
 * Registry panel for permission forms that supplies its inherited base with two lists, both read
 * from the permission controller. One is the form list for the selected year, regions and filter;
 * the other is the list of available years. A DaoException from either call is shown through
 * showError, and null is returned in place of data.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.FormData;
import weldalin.common.view.FormReestrPanel;
import weldalin.ecosafe.air.permission.PermissionController;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Reestr of reports
 */
public class PermFormReestrPanel extends FormReestrPanel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Reestr panel
     * 
     * @param taskView
     *            View
     * @param params
     * @param formInfo
     *            Form desc
     */
    public PermFormReestrPanel(final TaskView taskView, TaskParams params, 
    		FormInfo formInfo) {
        super(taskView, params, formInfo);
    }

    /**
     * Get controller
     * 
     * @return controller
     */
    private PermissionController getPermissionController() {
        // Relies on the inherited formInfo being a PermissionTaskView; any other type raises a
        // ClassCastException.
        return (PermissionController) ((PermissionTaskView) this.formInfo).getController();
    }

    public List<FormData> getFormList() {
        try {
            return getPermissionController().getFormPresence(getSelectedYear(), regionList.getRegions(),
                    currentFiltr);
        } catch (DaoException e) {
            showError(e);
            return null;
        }
    }
    
    /**
     * Get available years
     * 
     * @return years, or null on error
     */
    public int[] getYears() {
        try {
            return getPermissionController().getYears();
        } catch (DaoException e) {
            showError(e);
            return null;
        }
    }

	/**
	 * This registry reports none of its entries as folders.
	 */
	public boolean isFolder() {
		return false;
	}
}
