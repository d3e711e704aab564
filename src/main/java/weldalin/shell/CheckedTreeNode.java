/*
 * Extends Swing's TreeNode with a checked flag, a read-only flag and a level-wide selection setter
 * for the task tree nodes.
 */
package weldalin.shell;

import javax.swing.tree.TreeNode;

public interface CheckedTreeNode extends TreeNode {
	public boolean isSelected();
	public void setSelected(boolean isSelected);
	public boolean isReadOnly();
	public void setReadOnly(boolean readOnly);
	public void setLevelSelected(boolean isSelected);
}
