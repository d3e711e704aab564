/*
 * Item view for methodics tasks. The constructor looks up the normative document for the task's
 * methodics code through a NormDocController from the service locator, and the getters expose that
 * document's author, dates, warrant and formatted name. When call parameters have been set,
 * showView runs the methodics calculation through MethodicsGiasTask and clears them; otherwise it
 * launches the task like a normal item.
 */
package weldalin.gias.tree;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.qualifiers.NormDoc;
import weldalin.common.qualifiers.NormDocController;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.gias.MethodicsGiasTask;

import java.util.Date;

public class MethodicsItemTaskView extends ItemTaskView implements MethodicsTask {

  private NormDoc normDoc;
  private ICallParam params;

  public MethodicsItemTaskView(TaskController taskController, TaskShell taskShell, MethodicsGiasTask giasTask) throws WeldalinException {
    super(taskController, taskShell, giasTask);

    try {
      // Any failure in the lookup is wrapped in WeldalinException, so construction fails.
      normDoc = getNormDocController().find(CalcKind.methodics.ordinal(), getMethodicsCode());
    } catch (Exception e) {
      throw new WeldalinException(e);
    }
  }

  public Long getCalc(Object owner) throws WeldalinException {
    return null;
  }

  public String getAuthor() {
    return normDoc.getAuthor();
  }

  public String getAuthorAddress() {
    return normDoc.getAuthorAddress();
  }

  public Date getEndDate() {
    return normDoc.getDatee();
  }

  public String getFullName() {
    // Missing parts are left out, e.g. name "N", city "C" and year 0 give "N C".
    String s = normDoc.getName()!=null ? normDoc.getName() : "";
    s+= normDoc.getPublicCity()!=null? " "+normDoc.getPublicCity():"";
    s+= normDoc.getPublicYear()>0? " "+normDoc.getPublicYear()+"г.":"";
    return s;
  }

  public Date getStartDate() {
    return normDoc.getDateb();
  }

  public String getWarrant() {
    return normDoc.getWarrant();
  }

  public ICallParam getCallParams() {
    return params;
  }

  public void setCallParams(ICallParam params) {
    this.params = params;
    // params must be non-null. It is stamped with this task's methodics code.
    this.params.setMetCode(getMethodicsCode());
  }

  public void showCalcView(Object owner) throws WeldalinException {
    ((MethodicsGiasTask)getGiasTask()).callMethodics(params);
    // Clearing params sends the next showView back to the normal item launch.
    params = null;
  }

  public int getMethodicsCode() {
    // The id is mapped through the toxic table, e.g. 1140 gives 140, and an unmapped id is used
    // unchanged.
    return GiasTreeTaskView.getToxicCode(getId());
  }

  public NormDocController getNormDocController() throws ServiceLocatorException {
    // The service is looked up by the NormDocController class name.
    return (NormDocController) ServiceLocatorFactory.getLocator().getService(NormDocController.class.getName());
  }
  
  @Override
  public void showView(int position) throws WeldalinException {
    if (params==null)
      super.showView(position);
    else
      showCalcView(null);
  }

}
