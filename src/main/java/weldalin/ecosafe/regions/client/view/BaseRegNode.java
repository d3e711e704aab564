/*
 * Shared base for the region tree nodes: it keeps a child vector and implements the read side of
 * Swing's TreeNode over it, plus lookups of a child by region or by region code and a search for a
 * code anywhere below. A null vector marks a leaf, so every accessor checks it first and returns
 * null, zero or -1.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.Region;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public abstract class BaseRegNode implements TreeNode {

	protected Vector<RegTreeNode> childs;

	BaseRegNode() {
	}

	public RegTreeNode findChild(Region reg) {
		if (childs != null) {
			for (RegTreeNode child : childs) {
				if (child.getRegion().equals(reg)) {
					return child;
				}
			}
		}
		return null;
	}

	public RegTreeNode findChild(String regCode) {
		if (childs != null) {
			for (RegTreeNode child : childs) {
				if (child.getRegion().getCode().equals(regCode)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Checks direct children before descending, so a match one level down wins over a deeper one;
	 * the descent is then depth-first in child order.
	 */
	public RegTreeNode findRegion(String regCode) {
		if (childs != null) {
			RegTreeNode result = findChild(regCode);
			if (result == null) {
				for (RegTreeNode child : childs) {
					result = child.findRegion(regCode);
					if (result != null) {
						return result;
					}
				}
			}
			return result;
		}
		return null;
	}

	@Override
	public Enumeration<RegTreeNode> children() {
		return (childs == null) ? null : childs.elements();
	}

	@Override
	public RegTreeNode getChildAt(int childIndex) {
		return childs != null ? childs.get(childIndex) : null;
	}

	@Override
	public int getChildCount() {
		return childs != null ? childs.size() : 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		return childs != null ? childs.indexOf(node) : -1;
	}

	@Override
	public boolean isLeaf() {
		return childs == null;
	}

	public Region getRegion() {
		return null;
	}

}
