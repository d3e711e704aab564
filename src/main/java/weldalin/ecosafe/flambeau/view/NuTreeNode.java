/*
 * Tree node for a nature user that shows a checkbox; the checked state is kept in a
 * SelectPayController by user id, not in the node. The constructor loads the user's children
 * through the NatureUserController, limited to the selected regions, and then builds a child node
 * for each one. Each child repeats that load, so the whole subtree is fetched when the root node
 * is created. createChildNode passes the same selection controller down, so every node in one tree
 * shares it.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.ecosafe.flambeau.SelectPayController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NuBaseNode;

import java.util.List;
import java.util.Vector;

public class NuTreeNode extends weldalin.ecosafe.natureuser.client.view.NuTreeNode implements CheckBoxNode {

	private SelectPayController	selectController;
	
	public NuTreeNode(NuBaseNode parent, INatureUser nu, NatureUserController nuController, RegionsList regList, SelectPayController selectController) {
		super(parent, nu);
		this.selectController = selectController;
		// Children are fetched before nodes are built; if none are found the list is null and
		// childs keeps whatever the superclass set.
		updateNuChilds(nu, nuController, regList);
        if (nu.getChilds() != null) {
            childs = new Vector<javax.swing.tree.TreeNode>();
            for (INatureUser natureUser : nu.getChilds()) {
            	childs.add(createChildNode(natureUser, nuController, regList));
            }
        }
	}
	
	
	protected NuTreeNode createChildNode(INatureUser nu, NatureUserController nuController, RegionsList regList) {
		return new NuTreeNode(this, nu, nuController, regList, selectController);
	}
	
	/**
	 * Queries only when isExistsChilds is true; an empty result becomes null, so the null check in
	 * the constructor treats it as having no children.
	 */
	protected void updateNuChilds(INatureUser nu, NatureUserController nuController, RegionsList regList) {
		if (nu.isExistsChilds()) {
			try {
				String[] selectedRegions = regList == null ? null : regList.getSelectedRegions();
				List<INatureUser> list = 
						 nuController.getINatureUserList(selectedRegions, true, nu.getId());
				
				if (list.size() == 0) list = null;
				nu.setChilds(list);
			} catch (WeldalinException e) {
				// A failed query is printed and leaves the user with no children instead of
				// stopping the tree build.
				e.printStackTrace();
				nu.setChilds(null);
			}
		}
	}

	@Override
	public boolean isSelected() {
		// Two nodes for the same user id share one checked state.
		return selectController.isSelected(getNatureUser().getId());
	}

	@Override
	public void setSelected(boolean newValue) {
		selectController.setSelected(getNatureUser().getId(), newValue);
	}
	
	public String getText() {
		return getNatureUser().getName();
	}
	
	public void setText(String newValue) {
		
	}

	/**
	 * Only a CheckBoxNode value is accepted, and only its checked state is copied; any other
	 * object is ignored.
	 */
	public void setUserObject(Object object) {
		if (object instanceof CheckBoxNode) {
			setSelected(((CheckBoxNode) object).isSelected());
		}
	}
	
}
