/*
 * Abstract Swing tree node for nature users that keeps its children in its own lazily created
 * vector. It overrides the child-list methods of DefaultMutableTreeNode so that they all read and
 * write that vector. Its label comes from the wrapped INatureUser's name, and setUserObject is
 * ignored. updateNuChilds fills a user's child list from the controller once, filtered by the
 * selected regions of an optional region list.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * абстрактный узел дерева
 */
@SuppressWarnings("serial")
public abstract class NuBaseNode extends DefaultMutableTreeNode {
	/** список детей узла */
	protected Vector<TreeNode> childs;
	/** свойство, возвращаемое значение */
	protected INatureUser nu;
	/** флаг расширения */
	private boolean expand = false;
	
	public NuBaseNode(INatureUser nu) {
		this.nu = nu;
	}
	
	/**
	 * Returns an empty enumeration while there are no children.
	 */
	@Override
	public Enumeration<TreeNode> children(){
		return (childs == null) ? EMPTY_ENUMERATION : childs.elements(); 
	}
	
	/**
	 * Children are stored as TreeNode but returned as NuTreeNode; insert casts on the way in, so
	 * only NuTreeNode instances can be added.
	 */
	public NuTreeNode getChildAt(int childIndex) {
		return (childs != null) ? (NuTreeNode)childs.get(childIndex) : null;
	}
	
	public int getChildCount() {
		return (childs != null) ? childs.size() : 0;
	}
	
	public int getIndex(TreeNode node) {
		// -1 matches the TreeNode contract for a node that is not a child.
		return (childs != null) ? childs.indexOf(node) : -1;
	}
	
	public boolean isLeaf() {
		return ((childs == null) || (childs.size() == 0)) ?
			true : false;
	}

	public INatureUser getNatureUser() {
			return nu; 
	}

	public void setNatureUser(INatureUser nu) {
		this.nu = nu;
	}
	
	public String toString() {
		// Gives an empty string when there is no user or no name, so the tree never shows null.
		return (nu != null && nu.getName() != null) ? nu.getName() : ""; 
	}
	
	
	/**
	 * если еще не подкачаны дети для nu подгружаем с учетом фильтров
	 * иначе есть уже отфильрованная картина
	 * @param nu
	 */
	protected void updateNuChilds(INatureUser nu, NatureUserController nuController, 
			RegionsList regList) {
 		// Loads only while the user reports its children as not yet loaded. An empty result and a
 		// load failure both store null, so callers see null rather than an empty list. Without a
 		// region list, a null region filter is passed and child inclusion is false.
 		if (!nu.isChildLoad()) {
			try {
				String[] selectedRegions  = (regList == null) ? 
						null : regList.getSelectedRegions();
				List<INatureUser> list = nuController.getINatureUserList(selectedRegions,
							(regList != null) ? regList.isIncludingChild() : false,
							nu.getId());
				if (list.size() == 0)
					list = null;
				nu.setChilds(list);
			} catch (WeldalinException e) {
				e.printStackTrace();
				nu.setChilds(null);
			}
		}		
	}

	
	/**
	 *  прокладка к вышеопределенным ф-м списка детей
	 */
	@Override 
	public void insert(MutableTreeNode child, int index){
		// The vector is created on the first insert. An index below zero appends, which is how add
		// reaches this method, and the parent link is set before the child is stored.
		if (childs == null)	childs = new Vector<TreeNode>();
		child.setParent(this);
		if (index < 0)	childs.add((NuTreeNode)child);
		else            childs.add(index, (NuTreeNode)child);
	}
	
	@Override 
	public void add(MutableTreeNode child) {
		insert(child, -1);
	}

	@Override 
	public void remove(MutableTreeNode node) {
		if (childs != null)	childs.remove(node);
	}


    /**
     * удаляет ребенка с заданным индексом из списка детей
     * 
     * @param index int index of child node
     */
	@Override 
	public void remove(int index) {
		if (childs != null)	childs.remove(index);
	}

	@Override 
	public void setUserObject(Object object) {
		// Ignored, so the label always comes from the nature user through toString.
		return;
	}

	public void setExpand() {
		expand = true;
	}
	
	public void resetExpand() {
		expand = false;
	}

	public boolean getExpand() {
		return expand; 
	}
	
}
