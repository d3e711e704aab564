/*
 * Leaf view for one task of a library, holding the GiasTask that runs it; the task id and by-year
 * flag come from an ItemTaskController. showView builds the task parameters, refuses to run when
 * the selected nature user is not enabled, calls GiasTask.show and then brings the shell window to
 * the front. getInfoTask adds details for the "kl" and "toxic" libraries. The task is allowed only
 * when a GiasTask exists and permits the id.
 */
package weldalin.gias.tree;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.ItemTaskController;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.dao.KLDAO;
import weldalin.gias.GiasTask;
import weldalin.gias.request.LibInfo;
import weldalin.gias.request.ToxicInfoDAO;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class ItemTaskView extends DllTaskView {
	protected GiasTask giasTask;
	
	
	protected ItemTaskView(){
		
	}
	
  public ItemTaskView(TaskController taskController, TaskShell taskShell,
			GiasTask giasTask) throws WeldalinException {
		super(taskController, taskShell);
		this.giasTask = giasTask;
        // giasTask is assigned first, so getDll() here reads the library name.
        log.debug("Init ItemTaskView {}, readonly={}, controller readonly={}",
        new Object[]{getDll()+":"+getId(),isReadOnly(),taskController.isReadOnly()});
	}

	protected Icon createIcon() {

		return EcoResources.getNodeIcon();
	}

	@Override
	public List<TaskView> getChilds() {
		// Always null, so item views become leaves in BaseTaskNode.
		return null;
	}

	public int getId() {
		return ((ItemTaskController) getTaskController()).getId();
	}

	public boolean byYear() {
		return ((ItemTaskController) getTaskController()).byYear();
	}

	protected int getHashCode() {
    // Hashes the concatenation of title, library and id, e.g. "A", "kl" and 5 hash "Akl5".
    return (getTitle() + getDll()+ getId()).hashCode();
  }

	@Override
	public String getInfoTask() {
    // For "kl", the TABLE_ field of the KL record with KOD equal to the id is appended. If that
    // lookup fails, the generic text below is returned.
    if("kl".equals(getDll())){
      KLDAO dao = new KLDAO("KL");
      Map<String, String> fields = new HashMap<String, String>();
      fields.put("TABLE_", "");
      if(dao.getKLFields(fields, "KOD=" + getId()))
        return "Вызов классификатора " + getDll() + 
               " задача " + getId()+"\n "+fields.get("TABLE_");
    }
    if("toxic".equals(getDll())){
      ToxicInfoDAO dao = new ToxicInfoDAO();
      return "Вызов библиотеки " + getDll()+
             "(" + LibInfo.getLibInfo(getDll())+ ")" +
		         " задача " + getId()+"\n"+dao.getToxicInfo(getId());
    }
		return "Вызов библиотеки " + getDll() + " задача " + getId();
	}

  @Override
  public void showView(int position) throws WeldalinException {

    TaskParams params = getTaskShell().getTaskParams();
    // For a task that does not depend on the year, the params are copied with year 0.
    if(!byYear())
      params = new TaskParams(params.getRegionCodes(),
                      params.isIncludeChildReg(),
                      0,
                      params.getPeriod(),
                      params.getNuCode());

    // When a nature user code is set but the shell has the user disabled, a message is shown and
    // the task is not launched.
    if(params.getNuCode()!=null && !getTaskShell().isEnabledNatureUser()){
      getTaskShell().showMessage(
        "Предприятие  "+getTaskShell().getNatureUser().getName() + "\n" + "отсутствует в выбранном регионе");
      return;
    }

    // E.g. id 140 with KIND_PROG 2 gives "140;2", and "140;2;1" when read-only.
    String additional = getId()+";"+ TaskParams.KIND_PROG + (isReadOnly()?";1":"");
    getGiasTask().show(params.getNuCode(), params.getYear()+"", params.getRegionCode(), additional);
    // The shell's window must be a java.awt.Window.
    Window frame = (Window) getTaskShell().getWindow();
    frame.setVisible(true);
    frame.toFront();
    frame.requestFocusInWindow();
  }
  
  public boolean isReadOnly(){
    // Without a controller the view counts as read-only.
    return getTaskController() != null ? getTaskController().isReadOnly() : true;
  }
  
  public void setReadOnly(boolean readOnly){
    this.readOnly=readOnly;
  }

	@Override
	public String getDll() {
    // Gives "" when there is no GiasTask.
    return getGiasTask() != null ? getGiasTask().getNameDLL() : "";
	}

	@Override
	public boolean isAllowed() throws WeldalinException {
		// With no GiasTask the task is not allowed.
		if (getGiasTask() != null
				&& getGiasTask().isAllowedTask(getId()))
			return true;
		return false;
	}

  public boolean isRight(){
    // Requires a GiasTask; a null one throws NullPointerException.
    return getGiasTask().isRight(getId());
  }
  
  public void showRight(String group) {
    getGiasTask().showRight(group, getId());
  }

	public GiasTask getGiasTask() {
		return giasTask;
	}

}
