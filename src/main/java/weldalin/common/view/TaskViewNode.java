package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskView;

import javax.swing.tree.TreeNode;

/** The tree node to work with task views. */
public interface TaskViewNode extends TreeNode {

    /** Return the TaskView for the node. */
	TaskView getTaskView();
	
    /** Perform an action.
	 * @param param The action parameter.
	 */
	void actionPerform(int param) throws WeldalinException;
	
}
