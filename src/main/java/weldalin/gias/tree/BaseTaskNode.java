/*
 * Builds a Swing tree that mirrors a TaskView hierarchy, creating the children eagerly in the
 * constructor. Children come recursively from each view's getChilds(). A child is skipped when its
 * title starts with "-" in the user version, when the view is not allowed, or when it is a folder
 * or branch that ends up with no children. The inherited childs list stays null for a view without
 * children, and that null marks the node as a leaf.
 */
package weldalin.gias.tree;

import weldalin.common.TaskView;
import weldalin.gias.GiasTask;

import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseTaskNode extends weldalin.common.view.BaseTaskNode {

    private static final Logger log = LoggerFactory.getLogger(BaseTaskNode.class);

    public BaseTaskNode(TreeNode parent,
                        TaskView taskView) {
        super(parent, taskView);
        // Child creation runs inside the constructor, so building the root builds the whole
        // subtree at once.
        createChilds();
    }

    public boolean getAllowsChildren() {
        if (childs != null)
            return true;
        else
            return false;
    }

    public TreeNode getChildAt(int childIndex) {
        return childs != null ? childs.get(childIndex) : null;
    }

    public int getChildCount() {
        return childs != null ? childs.size() : 0;
    }

    public int getIndex(TreeNode node) {
        // With no children this returns 0 rather than -1.
        return childs != null ? childs.indexOf(node) : 0;
    }

    public boolean isLeaf() {
        if (childs == null)
            return true;
        else
            return false;
    }

    protected void createChilds() {
        // Children are built only once. A view whose getChilds() is null leaves childs null, so
        // the node reports itself as a leaf.
        if (childs == null && getTaskView().getChilds() != null) //create childs
        {
            childs = new Vector<>();
            BaseTaskNode node;
            for (TaskView tV : getTaskView().getChilds()) {
                if (tV.getTitle().startsWith("-") && GiasTask.getUserVersion())
                    continue;
                try {
                    if (tV.isAllowed()) {
                        if (tV instanceof weldalin.gias.tree.FolderTaskView || tV instanceof weldalin.common.FolderTaskView) {
                            node = new BaseTaskNode(this, tV);
                            // A folder with no surviving children is dropped, so empty folders and
                            // branches vanish from the tree.
                            if (node.getChildCount() > 0)
                                childs.add(node);
                        } else if (tV.getChilds() != null) {
                            node = new BaseTaskNode(this, tV);
                            if (node.getChildCount() > 0)
                                childs.add(node);
                        } else {
                            childs.add(new BaseTaskNode(this, tV));
                        }
                    }
                } catch (Exception e) {
                    // An exception from isAllowed() or from building a subtree skips only that
                    // child and is logged at debug level.
                    log.debug(e.getMessage(), e);
                }
            }
        }
    }

}
