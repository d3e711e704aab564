/*
 * Wraps one TaskView as a checkable Swing tree node and builds its whole subtree in the
 * constructor, one node per child view. A folder view whose node ends up with no children is
 * dropped, so empty folders never appear. Selection can be set on one node or one level down,
 * read-only state is pushed through the entire subtree, and setParentSelected pushes selection up
 * through the ancestors. The extra right flag is read from the view once and then cached.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.TaskView;
import weldalin.common.view.TaskViewNode;
import weldalin.gias.tree.FolderTaskView;
import weldalin.gias.tree.ItemTaskView;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class CheckBaseTaskNode implements TaskViewNode, CheckedTreeNode {
  private TaskView taskView;
  private TreeNode parent;
  /**
   * Null when the view has no child list; the node is then a leaf, and the lookups return null or
   * 0 instead of failing.
   */
  private Vector<TreeNode> childs;
  private boolean selected;
  private boolean readOnly;
  /**
   * Null until isRight() first runs; after that it holds the cached answer.
   */
  private Boolean dopRight;

  public CheckBaseTaskNode(TreeNode parent, TaskView taskView) {
  	this.parent = parent;
  	this.taskView = taskView;
  	createChilds();
  }
	@Override
	public Enumeration<TreeNode> children() {
		return childs != null? childs.elements() : null;
	}
	@Override
	public boolean getAllowsChildren() {
		if(childs != null)return true;
		return false;
	}
	@Override
	public TreeNode getChildAt(int childIndex) {
		return childs !=null?childs.get(childIndex):null;
	}
	@Override
	public int getChildCount() {
		return childs != null?childs.size():0;
	}
	@Override
	public int getIndex(TreeNode node) {
		// Returns 0 rather than -1 for a node without children.
		return childs != null ?childs.indexOf(node):0;
	}
	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		if(childs == null)return true;
		return false;
	}
	@Override
	public String toString() {
		return taskView.getTitle();
	}

	public void actionPerform() throws WeldalinException {
		taskView.showView();
	}

	@Override
	public void actionPerform(int position) throws WeldalinException {
		taskView.showView(position);
	}
	@Override
	public TaskView getTaskView() {
		return taskView;
	}
	protected void createChilds(){
		// Returns early if the children were already built, so a second call does not add
		// duplicates.
		if(childs != null || taskView.getChilds() == null)return;
		childs = new Vector<TreeNode>();
		for(TaskView tV:taskView.getChilds() ){
			if(tV instanceof FolderTaskView){
				CheckBaseTaskNode node = new CheckBaseTaskNode(this, tV);
				// For example, a folder whose own view list is empty or null gets a count of 0 and
				// is left out.
				if(node.getChildCount() > 0)childs.add(node);
			}else{
				childs.add(new CheckBaseTaskNode(this, tV));
			}
		}
	}
	@Override
	public boolean isSelected() {
		return selected;
	}
	/**
	 * Marks each ancestor selected, recursing upward, and stops at the first parent that is not a
	 * CheckBaseTaskNode, such as a CheckRootNode.
	 */
	public void setParentSelected(){
		if(parent != null && parent instanceof CheckBaseTaskNode){
			((CheckBaseTaskNode) parent).selected = true;
			((CheckBaseTaskNode) parent).setParentSelected();
		}
	}
	@Override
	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}
	/**
	 * Reaches only the direct children, because their setSelected does not recurse.
	 */
	@Override
	public void setLevelSelected(boolean isSelected) {
		selected = isSelected;
		if(childs != null){
			for(Enumeration<TreeNode> en = childs.elements();en.hasMoreElements();){
				CheckedTreeNode node = (CheckedTreeNode) en.nextElement();
				node.setSelected(isSelected);
			}
		}
	}
	public Collection<TreeNode> getChilds(){
		return childs;
	}
	@Override
	public boolean isReadOnly() {
		return readOnly;
	}
	/**
	 * Each child's setReadOnly loops over its own children, so the flag reaches every descendant.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if(childs != null){
			for(Enumeration<TreeNode> en = childs.elements();en.hasMoreElements();){
				CheckedTreeNode node = (CheckedTreeNode) en.nextElement();
				node.setReadOnly(readOnly);
			}
		}
	}
	public boolean isRight(){
		if(dopRight == null){
			if(taskView instanceof ItemTaskView){
				dopRight = ((ItemTaskView) taskView).isRight();
			}else{
				dopRight = false;
			}
		}
		return dopRight;
	}
	public void showRight(String group){
		if(taskView instanceof ItemTaskView){
			((ItemTaskView) taskView).showRight(group);
		}
	}
	/**
	 * Returns true when there are no children.
	 */
	public boolean isAllChildSelected(){
		if(childs != null){
			for(TreeNode n:childs ){
				if(((CheckBaseTaskNode) n).isSelected() == false )return false;
			}
		}
		return true;
		
	}
}
