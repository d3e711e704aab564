/*
 * Root node for a tree of nature users: it builds one NuTreeNode per child user, passing itself as
 * parent with the controller and regions list, and leaves the children empty when the list or the
 * controller is null. As a root it has no parent and ignores reparenting and removal.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NuBaseNode;
import weldalin.ecosafe.natureuser.client.view.NuTreeNode;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class NuRootNode extends NuBaseNode {

	public NuRootNode(INatureUser nu, NatureUserController nuController, List<INatureUser> childNatUsers,
			RegionsList regsList) {
		super(nu);
		childs = new Vector<>();
		if (childNatUsers != null && nuController != null) {
			for (INatureUser childNu : childNatUsers) {
				childs.add(new NuTreeNode(this, childNu, nuController, regsList));
			}
		}
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public void removeFromParent() {
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
	}
}
