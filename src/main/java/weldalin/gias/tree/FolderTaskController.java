/*
 * Controller for a folder node that carries a library name, a block and a node description. It
 * passes null and false to the superclass constructor.
 */
package weldalin.gias.tree;

import weldalin.common.DllTaskController;
import weldalin.common.SimpleTaskController;

import and.util.SortedList;

public class FolderTaskController extends SimpleTaskController implements DllTaskController {

  private String dll;
  private String nodeDescr;
  private String block;

  public FolderTaskController(String taskName, String title, String dll, String block, String nodeDescr, boolean byYear) {
    super(taskName,title,null,false, byYear);
    this.dll = dll;
    this.nodeDescr = nodeDescr;
    this.block=block;
    // Because the subtask list starts empty rather than null, FolderTaskView.getChilds builds an
    // empty list for this folder instead of returning null.
    setSubTasks(new SortedList());
  }

  public String getDll() {
    return dll;
  }
  public String getNodeDescr() {
    return nodeDescr;
  }
  public String getBlock() {
    return block;
  }
  
}
