/*
 * Supplies the inventory data for the generic form register panel. The form list and the year list
 * come from the InventoryController reached through formInfo, and the table model shows column 2
 * as a checkbox.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.FormData;
import weldalin.common.view.FormReestrPanel;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * Панель отображения реестра форм.
 *
 */
public class InvFormReestrPanel extends FormReestrPanel {

  private static final long serialVersionUID = 1L;

  public InvFormReestrPanel(TaskView taskView, TaskParams params, FormInfo formInfo) {
    super(taskView, params, formInfo);
  }

/**
 * Asks the controller for form presence using the selected year, the regions from regionList and
 * currentFiltr. formInfo must be an InventoryTaskView; on DaoException the error is shown and null
 * is returned.
 */
public List<FormData> getFormList() {
    try {
        return ((InventoryController) ((InventoryTaskView)formInfo)
                .getController()).getFormPresence(getSelectedYear(), regionList.getRegions(), 
                		currentFiltr);
    } catch (DaoException e) {
        showError(e);
        return null;
    }
}

/**
 * Uses the same controller lookup as getFormList. A DaoException is shown and null is returned in
 * place of the array.
 */
public int[] getYears() {
    try {
        return ((InventoryController) ((InventoryTaskView)formInfo)
                .getController()).getYears();
    } catch (DaoException e) {
        showError(e);
        return null;
    }
}

public TableModel createTableModel() {
    return new InvReestrModel();
}

public class InvReestrModel extends ReestrModel {

    private static final long serialVersionUID = 1L;

    public @Override Class<?> getColumnClass(int columnIndex) {
        // Reporting Boolean makes JTable draw column 2 as a checkbox; the other columns keep the
        // base classes.
        if(columnIndex == 2) {
            return Boolean.class;
        }
        return super.getColumnClass(columnIndex); 
    }
    
    public InvReestrModel() {
      // The qualified call binds the inner superclass ReestrModel to this panel as its enclosing
      // instance.
      InvFormReestrPanel.this.super();
    }
    
}

public boolean isFolder() {
  return false;
}

}
