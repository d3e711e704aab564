/*
 * A task view that keeps the given name and returns null for both its icon and its panel.
 */
package weldalin.shell;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class FavoriteTaskView extends AbstractTaskView{

  private String taskName;
  
  public FavoriteTaskView(String nameList) {
    super();
    taskName = nameList;
  }
  
  @Override
  protected Icon createIcon() {
    return null;
  }

  @Override
  protected Object createPanel() {
    return null;
  }

  @Override
  public List<TaskView> getChilds() {
    // Creates the inherited childs list on the first call, so the result is never null.
    if (childs == null){
      childs = new ArrayList<TaskView>();
    }
    return childs;
  }

}
