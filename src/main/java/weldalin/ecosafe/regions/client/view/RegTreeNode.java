/*
 * Node for one region under a root or another region node; its child vector is created on the
 * first add, so a node with no added children stays a leaf. It allows children only once it has
 * one and shows the region's sign name.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.Region;

import java.util.Vector;

import javax.swing.tree.TreeNode;

public class RegTreeNode extends BaseRegNode {

	private TreeNode parent;
	private Region region;

	public RegTreeNode(TreeNode parent, Region region) {
		super();
		this.parent = parent;
		this.region = region;
	}

	public void add(RegTreeNode childTn) {
		if (childs == null) {
			childs = new Vector<RegTreeNode>();
		}
		childs.add(childTn);
	}

	@Override
	public Region getRegion() {
		return region;
	}

	@Override
	public boolean getAllowsChildren() {
		return childs != null && childs.size() > 0;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return region.getSignName();
	}
}
