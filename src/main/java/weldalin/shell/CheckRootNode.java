/*
 * Serves as the parentless root of the checked task tree and translates between tree selection and
 * lists of GiasTaskItem. The constructor builds one CheckBaseTaskNode per child view of the given
 * TaskView and leaves out empty folders. checkChild marks the node for one item, updateChildState
 * marks nodes for a whole list, and getSelectedTaskList turns the current selection back into
 * items. An item view matches when its DLL name equals the item's name without extension, ignoring
 * case, and its id equals the item number. Any other non-folder view matches when its controller's
 * task name equals the item's DLL string exactly.
 */
package weldalin.shell;

import weldalin.common.GiasTaskItem;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.gias.tree.ItemTaskView;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class CheckRootNode implements CheckedTreeNode {
	private Vector<TreeNode> childs;
	private boolean isSelected = false;
	
	public CheckRootNode(TaskView taskView){
		childs = new Vector<TreeNode>();
		List<TaskView> subTasks = taskView.getChilds();
		
		if(subTasks != null){
			for(TaskView tV:subTasks){
				try{
				if(tV.isFolder()){
					CheckBaseTaskNode node = new CheckBaseTaskNode(this, tV);
					if(node.getChildCount() > 0)childs.add(node);
				}else{
					childs.add(new CheckBaseTaskNode(this, tV));
				}
				}catch(Exception e){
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
		if(childs != null)return true;
		return false;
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
		// With no parent here, setParentSelected in a child stops at this node because it is not a
		// CheckBaseTaskNode.
		return null;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public Collection<TreeNode> getChilds(){
		return childs;
	}
	public void checkChild(GiasTaskItem item){
		
		checkChild(getChilds(), item);
		}
	/**
	 * Searches depth-first and stops at the first match, returning true once a node is marked. A
	 * folder on the path becomes selected only if all its children now are: with items A and B
	 * where B is already checked, matching A checks the folder too.
	 */
	public boolean checkChild(Collection<TreeNode> childs, GiasTaskItem item){
		if(childs == null)return false;
			for(TreeNode child:childs){
			CheckBaseTaskNode node = (CheckBaseTaskNode) child;
			TaskView tv = node.getTaskView();
			if(tv instanceof ItemTaskView){
				// The item's name carries an extension (getSelectedTaskList appends ".DLL") while
				// the view's name has none, so the extension is replaced before the comparison.
				String dll = Utilities.changeFileExtension(item.getDll(), "");
				ItemTaskView itemTv = (ItemTaskView)tv;
				if(itemTv.getDll().equalsIgnoreCase(dll) && itemTv.getId() == item.getNum()){
					node.setSelected(true);
					node.setReadOnly(item.isReadOnly());
					return true;
				}
			}else if(tv.isFolder()){
				boolean result = checkChild(node.getChilds(), item);
				if(result){
					if(this.isAllChildSelected((node.getChilds()))){
						node.setSelected(true);
					}
					return true;
				}		
			}else{
				TaskController tc = tv.getTaskController();
				if(tc != null){
					String taskName = tc.getTaskName();
					if(taskName != null && taskName.equals(item.getDll())){
						node.setSelected(true);
						node.setReadOnly(item.isReadOnly());
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Only adds marks for matching leaves; leaves that do not match keep their current state,
	 * while a folder's state is overwritten.
	 */
	public void updateChildState(List<GiasTaskItem> list){
		for(TreeNode child:childs ){
			checkState(child, list);
		}
	}
	private boolean checkState(TreeNode child,List<GiasTaskItem> list ){
		CheckBaseTaskNode node = (CheckBaseTaskNode) child;
		TaskView tv = node.getTaskView();
		if(tv instanceof ItemTaskView){
			for(GiasTaskItem item:list){
				String dll = Utilities.changeFileExtension(item.getDll(), "");
				ItemTaskView itemTv = (ItemTaskView)tv;
				if(itemTv.getDll().equalsIgnoreCase(dll) && itemTv.getId() == item.getNum()){
					node.setSelected(true);
					node.setReadOnly(item.isReadOnly());
					return true;
				}
			}
		}else if(tv.isFolder()){
			// A folder is selected if any descendant matched, unlike the all-children rule in
			// checkChild; a folder with no child list keeps its state and reports false.
			boolean result = false;
			if(node.getChilds() != null){
				for(TreeNode nchild:node.getChilds() ){
				  // Uses |= rather than || so that every child is visited even after one has
				  // matched.
				  result |= checkState(nchild,list);
				}
				node.setSelected(result);
				return result;
			}
		}else{
			TaskController tc = tv.getTaskController();
			if(tc != null){
				String taskName = tc.getTaskName();
				if(taskName != null){
					for(GiasTaskItem item:list){
						if(taskName.equals(item.getDll())){
							node.setSelected(true);
							node.setReadOnly(item.isReadOnly());
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	private boolean isAllChildSelected(Collection<TreeNode> childs){
		for(TreeNode n:childs ){
			if(((CheckBaseTaskNode) n).isSelected() == false )return false;
		}
		return true;
		
	}
	/**
	 * Only leaf nodes produce items; folder selection is ignored, but folders are always searched.
	 */
	public List<GiasTaskItem> getSelectedTaskList(){
		List<GiasTaskItem> list = new ArrayList<GiasTaskItem>();
		fillSelectedTaskList(childs, list );
		return list;
	}
	private void fillSelectedTaskList(Collection<TreeNode> childs, List<GiasTaskItem> list ){
		if(childs == null) return;
		for(TreeNode child:childs){
			CheckBaseTaskNode node = (CheckBaseTaskNode)child;
			TaskView tv = node.getTaskView();
			if(tv instanceof ItemTaskView){
				if(node.isSelected()){
					ItemTaskView itemTv = ((ItemTaskView)tv);
					String dll = itemTv.getDll();
					if(dll != null && dll.length() > 0){
						// For example, a view named "task" with id 5 becomes
						// GiasTaskItem("TASK.DLL", 5, readOnly); a view with an empty name is
						// skipped.
						dll = dll.toUpperCase()+".DLL";
						list.add(new GiasTaskItem(dll, itemTv.getId(),node.isReadOnly()));
					}
				}
			}else if(tv.isFolder()){
				fillSelectedTaskList(node.getChilds(), list);
			}else{
				if(node.isSelected()){
					TaskController tc = tv.getTaskController();
					if(tc != null){
						String taskName = tc.getTaskName();
						// Entries built from a task name always use the number 0.
						if(taskName != null && taskName.length() > 0) list.add(new GiasTaskItem(taskName,0,node.isReadOnly()));
					}
				}
			}
		}
	}
	/**
	 * The root is never read-only, and its read-only and level setters do nothing.
	 */
	@Override
	public boolean isReadOnly() {
		return false;
	}
	@Override
	public void setReadOnly(boolean readOnly) {
	
	}
	@Override
	public void setLevelSelected(boolean isSelected) {
	
		
	}


}
