/*
 * Builds the top level of a Swing tree from a TaskView. Each constructor walks the view's direct
 * children once, skips hidden or disallowed ones, and wraps the rest as child nodes of this root.
 * The plain constructor makes BaseTaskNode children; the three-argument one makes SelectTaskNode
 * children that carry a DLL filter down the tree. After construction the tree methods only read
 * the childs vector; the root has no parent, is never a leaf, and its action does nothing.
 */
package weldalin.gias.tree;

import weldalin.common.WeldalinException;
import weldalin.common.TaskView;
import weldalin.common.view.TaskViewNode;
import weldalin.gias.GiasTask;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class RootNode implements TreeNode, TaskViewNode {

	private Vector<TreeNode> childs;

	private TaskView taskView;
	
	private Boolean userVers;

	public RootNode(TaskView taskView) {
		this.taskView = taskView;
		childs = new Vector<TreeNode>();
		List<TaskView> subTasks = taskView == null ? null : taskView.getChilds();
		if(subTasks != null) {
			for(TaskView tV: subTasks) {
				// Titles starting with a dash are dropped only when GiasTask reports the user
				// version; otherwise they are kept.
				if(tV.getTitle().startsWith("-") && GiasTask.getUserVersion()) {
					continue;
				}
				// An exception from one child view is printed and only that child is skipped, so
				// the rest of the tree is still built.
				try {
					if(!tV.isAllowed()) {
						continue;
					}
					if(tV instanceof FolderTaskView) {
						BaseTaskNode node = new BaseTaskNode(this, tV);
						// Folders whose node ends up with zero children are left out.
						if(node.getChildCount() > 0) {
							childs.add(node);
						}
					} else {
						// A non-folder view that has its own children is added only if
						// isChildAllowed() holds; a view with null children is added without that
						// check.
						if(tV.getChilds() != null) {
							if(tV.isChildAllowed()) {
								childs.add(new BaseTaskNode(this, tV));
							}
						} else {
							childs.add(new BaseTaskNode(this, tV));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Applies the same filtering as the one-argument constructor, but passes selectDll and
	 * selectDllNumber to each SelectTaskNode so that lower levels are filtered too.
	 */
	public RootNode(TaskView taskView, String selectDll, String selectDllNumber) {
		this.taskView = taskView;
		childs = new Vector<TreeNode>();
		List<TaskView> subTasks = taskView == null ? null : taskView.getChilds();
		if(subTasks != null) {
			for(TaskView tV: subTasks) {
				if(tV.getTitle().startsWith("-") && GiasTask.getUserVersion()) {
					continue;
				}
				try {
					if(!tV.isAllowed()) {
						continue;
					}
					if(tV instanceof FolderTaskView) {
						BaseTaskNode node = new SelectTaskNode(this, tV, selectDll, selectDllNumber);
						if(node.getChildCount() > 0) {
							childs.add(node);
						}
					} else {
						if(tV.getChilds() != null) {
							if(tV.isChildAllowed()) {
								childs.add(new SelectTaskNode(this, tV, selectDll, selectDllNumber));
							}
						} else {
							childs.add(new SelectTaskNode(this, tV, selectDll, selectDllNumber));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public Enumeration<TreeNode> children() {
		return childs.elements();
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return childs.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return childs.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return childs.indexOf(node);
	}

	@Override
	public TreeNode getParent() {
		// A null parent marks this node as the root of the tree.
		return null;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public String toString() {
		return taskView != null ? taskView.toString() : "";
	}

	@Override
	public void actionPerform(int position) throws WeldalinException {
		// Ничего не делаем
	}

	@Override
	public TaskView getTaskView() {
		return taskView;
	}

}
