package weldalin.ecosafe.air.inventory.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.InventoryController;

import javax.swing.Icon;

/**
 * for emission sourec poll task
 *  
 */
public class EmissionSourcePollutantTaskView extends AbstractTaskView implements FormInfo {

  private TaskParams taskParams;
private TaskParams formParams;

  /**
   * constructor
   */
  public EmissionSourcePollutantTaskView() {
    super();
  }

  /* (non-Javadoc)
   * @see weldalin.common.TaskView#getCode()
   */
  public long getCode() {
    return 0;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#getFormTitle()
   */
  public String getFormTitle() {
    return "Панель для выбора ЗВ источника";
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#getNamegr()
   */
  public String getNamegr() {
    return "Наличие формы";
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#showForm(weldalin.common.TaskView, int, java.lang.String)
   */
  public boolean showForm(TaskView taskView, int year, String reg) {
    Object owner =  taskView.getPanel();
    boolean exists = isExistsForm(year);
    // With the current isExistsForm and canInsert both returning false, this always returns false
    // before the form is shown.
    if(!exists && !canInsert()) {
      return false;
    }
    // Period is fixed at 0 and the NU code is taken from setParams, so setParams must be called
    // before showForm.
    taskParams = new TaskParams(reg,year,0,formParams.getNuCode());
    // The modal call blocks until the form closes, so the temporary params are in effect for the
    // whole life of the panel.
    taskView.getTaskShell().showModal(owner, this);
    // Clearing the params makes getTaskParams fall back to the inherited ones afterwards.
    taskParams = null;
    return true;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#showReestr(weldalin.common.TaskView, int, java.lang.String[])
   */
  public boolean showReestr(TaskView taskView, int year, String[] regs) {
    return false;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#canDelete()
   */
  public boolean canDelete() {
    return false;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#delete(weldalin.common.TaskView, int, java.lang.String)
   */
  public boolean delete(TaskView taskView, int year, String reg) {
    return false;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#getYears()
   */
  public int[] getYears() {
    return null;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#isExistsForm(int)
   */
  public boolean isExistsForm(int year) {
    return false;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#canInsert()
   */
  public boolean canInsert() {
    return false;
  }

  /* (non-Javadoc)
   * @see weldalin.common.FormInfo#setParams(weldalin.common.TaskParams)
   */
  public void setParams(TaskParams params) {
	  formParams = params;
  }

  /* (non-Javadoc)
   * @see weldalin.common.AbstractTaskView#createIcon()
   */
  protected Icon createIcon() {
    return null;
  }

  public TaskParams getTaskParams() {
    // Parameters set for a showForm call override the inherited ones while they are non-null.
    return taskParams == null ? super.getTaskParams() : taskParams;
  }

  public void setTaskParams(TaskParams params) {
    taskParams = params;
  }

  /* (non-Javadoc)
   * @see weldalin.common.AbstractTaskView#createPanel()
   */
  protected Object createPanel() {
    getTaskParams();
    try {
      // The task controller's inner controller must be an InventoryController; if WeldalinException
      // is thrown the view gets no panel.
      return new EmissionSourcePollutantPanel(this, (InventoryController)getTaskController().getController());
    } catch (WeldalinException e) {
      e.printStackTrace();
    }
    return null;
  }

}
