/*
 * Folder view that builds its child views lazily from its controller's subtasks. Nested folder
 * controllers become FolderTaskView children and are kept only if they have children. Other
 * controllers become ItemTaskView or MethodicsItemTaskView when their library name resolves to a
 * GiasTask through the shell. The folder is always allowed and reports itself as a folder.
 */
package weldalin.gias.tree;

import weldalin.common.WeldalinException;
import weldalin.common.DllTaskController;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.gias.GiasTask;
import weldalin.gias.MethodicsGiasTask;
import weldalin.shell.AbstractGiasShellPanel;

import and.util.SortedList;

import java.util.List;

import javax.swing.Icon;

public class FolderTaskView extends DllTaskView {
  public FolderTaskView(TaskController taskController, TaskShell taskShell) throws WeldalinException {
    super(taskController,taskShell);
  }

  protected Icon createIcon() {
    return null;
  }

  @Override
  public String getDll() {
    return ((DllTaskController)getTaskController()).getDll();
  }

  @Override
  public boolean isAllowed() {
    return true;
  }

  @Override
  public boolean isFolder() {
    return true;
  }

  @Override
  public List<TaskView> getChilds() {
    // The list is cached, so later calls return it without rebuilding.
    if(childs==null){
      try {
        List<TaskController> subTasks = getTaskController().getSubTasks();
        // Null subtasks give a null child list, which BaseTaskNode treats as a leaf.
        if (subTasks==null)
          return null;

        childs = new SortedList();
        for (TaskController controller : subTasks) {
          GiasTask gt = null;
          String dll = null;
          // Every subtask must be a DllTaskController.
          String dllName = ((DllTaskController)controller).getDll();
          if(dllName!=null){
            // The library name is lowercased and cut at the last ".dll", e.g. "Toxic.DLL" gives
            // "toxic". When ".dll" starts at index 0 or is absent, the whole lowercased name is
            // kept.
            dllName = dllName.toLowerCase();
            int i = dllName.lastIndexOf(".dll");
            if(i>0)
              dll = dllName.substring(0, i);
            else
              dll = dllName;
            gt = getGiasTask(dll);
          }

          if(controller instanceof FolderTaskController){
            TaskView tV = new FolderTaskView(controller,getTaskShell());
            if(tV.getChilds()!=null && tV.getChilds().size()>0)
              childs.add(tV);
          }else
            if(gt!=null){
              TaskView tV;
              if (GiasTreeTaskView.isMethodicsTask(controller))
                tV = new MethodicsItemTaskView(controller,getTaskShell(),(MethodicsGiasTask)gt);
              else
                tV = new ItemTaskView(controller,getTaskShell(),gt);
              childs.add(tV);
          }
        }
      } catch (Exception e) {
        // An exception stops building the remaining children, and the list keeps those added so
        // far.
        e.printStackTrace();
      }
    }
    return childs;
  }

  protected GiasTask getGiasTask(String dll) {
    // The shell must be an AbstractGiasShellPanel.
    return ((AbstractGiasShellPanel)getTaskShell()).getGiasTask(dll);
  }

}
