/*
 * Adapts a TaskView to Swing's TreeNode so a task hierarchy can be shown as a tree. Children are
 * built on first query: each subtask controller is resolved to its view through
 * AbstractTaskView.getTaskView and wrapped in a new node whose parent is this one, and the list is
 * then kept. actionPerform shows the node's view with a wait cursor on the task shell and restores
 * the previous cursor even when showing throws.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskView;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Базовая 'нода' представления
 */
public class BaseTaskNode implements TaskViewNode {

	private TaskView taskView;
	private TreeNode parent;

	public BaseTaskNode(TreeNode parent, TaskView taskView) {
		this.parent = parent;
		this.taskView = taskView;
	}

	/**
	 * Stays null until createChilds runs with a non-null subtask list, so a node without one
	 * answers child queries with null or 0.
	 */
	protected Vector<TreeNode> childs;

	@Override
	public Enumeration<TreeNode> children() {
		createChilds();
		return childs != null ? childs.elements() : null;
	}

	@Override
	public boolean getAllowsChildren() {
		// A subtask list that exists but is empty still allows children.
		if (taskView.getSubTasks() != null)
			return true;
		return false;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		createChilds();
		return childs != null ? childs.get(childIndex) : null;
	}

	@Override
	public int getChildCount() {
		// Counts the built children, so subtasks whose view failed to resolve in createChilds are
		// not counted.
		createChilds();
		return childs != null ? childs.size() : 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		createChilds();
		return childs != null ? childs.indexOf(node) : 0;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		// A node with an empty subtask list is therefore not a leaf, yet reports 0 children.
		if (taskView.getSubTasks() == null)
			return true;
		return false;
	}

	@Override
	public String toString() {
		return taskView.getTitle();
	}

	public void actionPerform() throws WeldalinException {
		Cursor cursor;
		// getTaskShell must return an AWT Component or this cast fails.
		Component shell = (Component) taskView.getTaskShell();
		cursor = shell.getCursor();
		try {
			shell.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			taskView.showView();
		}
		finally {
			// Runs even when showView throws WeldalinException, so the wait cursor never stays on
			// the shell.
			shell.setCursor(cursor);
		}
	}

	@Override
	public void actionPerform(int position) throws WeldalinException {
		Cursor cursor;
		Component shell = (Component) taskView.getTaskShell();
		cursor = shell.getCursor();
		try {
			shell.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			taskView.showView(position);
		}
		finally {
			shell.setCursor(cursor);
		}
	}

	@Override
	public TaskView getTaskView() {
		return taskView;
	}

	/**
	 * Runs its body once: after the first build childs is non-null, and later subtask changes are
	 * not picked up.
	 */
	protected void createChilds() {
		if (childs == null && taskView.getSubTasks() != null) {
			childs = new Vector<TreeNode>();
			for (TaskController tc : taskView.getSubTasks()) {
				try {
					childs.add(new BaseTaskNode(this, AbstractTaskView.getTaskView(tc)));
				}
				catch (WeldalinException e) {
					// A subtask whose view cannot be resolved is skipped, so child indexes shift
					// past it.
					e.printStackTrace();
				}
			}
		}
	}

}
