/*
 * Tree node that keeps only the descendants matching a DLL name and number filter. The constructor
 * stores the filter and then calls createChilds(). That method builds a SelectTaskNode for each
 * matching child view, so the whole filtered subtree exists once the top node is constructed.
 * Folders and parent views whose nodes end up with no children are dropped.
 */
package weldalin.gias.tree;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskView;

import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectTaskNode extends BaseTaskNode {
	private static final Logger log = LoggerFactory.getLogger(SelectTaskNode.class);

	private String selectDLL;
	private String selectDllNumber;
	public SelectTaskNode(TreeNode parent, TaskView taskView, String selectDll, String selectDllNumber) {
		super(parent, taskView);
		selectDLL = selectDll;
		this.selectDllNumber = selectDllNumber;
		// This call must come after the fields are assigned, because createChilds() does nothing
		// while selectDLL is null.
		createChilds();
	}

	@Override
	protected void createChilds() {
		if(selectDLL != null && childs == null && getTaskView().getChilds() != null) {
			childs = new Vector<TreeNode>();
			for(TaskView tV : getTaskView().getChilds()) {
				try {
					if(!tV.isAllowed()) continue;
					if(tV instanceof FolderTaskView || tV instanceof weldalin.common.FolderTaskView) {
						SelectTaskNode node = new SelectTaskNode(this, tV, selectDLL, selectDllNumber);
						if(node.getChildCount() > 0) {
							childs.add(node);
						}
					} else {
						boolean ins = true;
						if(tV instanceof ItemTaskView) {
							ItemTaskView tvItem = (ItemTaskView) tV;
							String dllName = tvItem.getDll() + ".dll";
							// An empty string in either filter matches everything. Example:
							// selectDLL "calc.dll" with selectDllNumber "" keeps an item whose
							// getDll() is "calc", whatever its id. With selectDllNumber "7", the
							// item's getId() must also be 7.
							ins = (
								("".equals(selectDLL)) || 
								(!"".equals(selectDLL) && dllName.equals(selectDLL))
							)
							&&
							(
								("".equals(selectDllNumber)) || 
								(!"".equals(selectDllNumber) && (tvItem.getId()+"").equals(selectDllNumber))
							);
						} else {
							if(tV instanceof AbstractTaskView) {
								AbstractTaskView tvItem = (AbstractTaskView) tV;
								if(tvItem.getController() != null) {
									// For other views that have a controller, selectDLL is
									// compared with the controller class's toString() form, and
									// the number filter is not used.
									ins = "".equals(selectDLL) || (!"".equals(selectDLL) && tvItem.getController().getClass().toString().equals(selectDLL));
								}
							}
						}
						if(ins) {
							if(tV.getChilds() != null) {
								SelectTaskNode node = new SelectTaskNode(this, tV, selectDLL, selectDllNumber);
								if(node.getChildCount() > 0) {
									childs.add(node);
								}
							} else {
								childs.add(new SelectTaskNode(this, tV, selectDLL, selectDllNumber));
							}
						}
					}
				} catch (Exception e) {
					// A failure on one child is logged at debug level and only that child is
					// skipped.
					log.debug(e.getMessage(), e);
				}
			}
		}
	}

}
