/*
 * A tree node over a nature user with an explicit parent link. The four-argument constructor first
 * lets updateNuChilds fill the user's child list. It then wraps each child through
 * createChildNode, which subclasses override so that the recursion builds their own node type.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * 生態資源資料的樹狀節點內容。
 * 
 */
public class NuTreeNode extends NuBaseNode {

    public NuTreeNode(NuBaseNode parent, INatureUser nu ) {
        super(nu);
         this.parent = parent;
         
    }
    
    public NuTreeNode(NuBaseNode parent, INatureUser nu, NatureUserController nuController, RegionsList regList) {

        this(parent,nu);
        updateNuChilds(nu, nuController,regList);
        // nu must be non-null here; a null child list leaves childs unset.
        if (nu.getChilds() != null) {
            childs = new Vector<>();
            for (INatureUser natureUser : nu.getChilds()) {
                childs.add(createChildNode(natureUser, nuController, regList));
            }
        } else {
            return;
        }
    }

    protected NuTreeNode createChildNode(INatureUser nu,
            NatureUserController nuController, RegionsList regList) {
        return new NuTreeNode(this, nu, nuController, regList);
    }

    /**
     * Only a node with at least one child allows children, so an empty child vector counts as a
     * leaf.
     */
    @Override
    public boolean getAllowsChildren() {
         if( childs != null &&  childs .size() >0 ) return true;
        return false;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public void setParent(MutableTreeNode parent) {
        // Accepts only NuBaseNode parents; any other MutableTreeNode throws ClassCastException.
        this.parent = (NuBaseNode)parent;
    }

    @Override
    public void removeFromParent() {
        if (parent != null)
            parent.remove(this);
    }

}
