/*
 * Node for a checkable attribute tree. Each node has a label, a type, an index and a selection
 * type, and may wrap an attribute item that supplies the class, field and table names when the
 * node has none set. A selection change moves in two directions. setSelected pushes deselection
 * down into the subtree and, when the last selType digit is 0, across to siblings. changeSelected
 * then walks up through checkSelectState so that each ancestor is selected exactly when one of its
 * children is.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.ecosafe.natureuser.NuAttrItem;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class AttrNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = -8872645584581472083L;
	
	protected boolean selected;
	protected int	   typeNode;
	protected int	   ind;
	protected String   text;
	/**
	 * Encoded selection mode whose last decimal digit controls sibling behaviour in setSelected.
	 * For example, 20 gives last digit 0, so selecting the node clears its siblings, while 21
	 * leaves them alone.
	 */
	protected int 	   selType;
	private NuAttrItem item;
	private String	   klName;
	private String	   fieldName;
	private String 	   tableName;
	
	public AttrNode(String text) {
		super(text);
		setAllowsChildren(true);
		this.text = text;
		this.selType = 0;
		this.typeNode = 0;
		this.ind = -1;
	}
	
	public AttrNode(String text, int type) {
		super(text);
		setAllowsChildren(true);
		this.text = text;
		this.selType = type;
		this.typeNode = 0;
		this.ind = -1;
	}
	
	public AttrNode(String text, boolean selected, int selType) {
		super(text);
		setAllowsChildren(true);
		this.selected = selected;
		this.text = text;
		this.selType = 0;
		this.typeNode = 0;
		this.ind = -1;
	}
	
	public AttrNode(NuAttrItem item, int selType) {
		super(item.getName());
		setItem(item);
		setAllowsChildren(true);
		this.text = item.getName();
		this.typeNode = item.getType();
		// selection type 2 means "take it from the attribute item"
		if (selType == 2) {
			this.selType = item.getSelType();
		} else {
			this.selType = selType;
		}
		ind = item.getId();
	}
	
	public AttrNode(String text, int typeNode, int ind, int selType) {
		super(text);
		setAllowsChildren(true);
		this.text = text;
		this.typeNode = typeNode;
		this.selType = selType;
		this.ind = ind;
	}
	
	/**
	 * Depth-first pre-order search that checks this node, then each child's subtree in order, and
	 * returns the first node whose ind matches, or null. Nodes built from text alone carry -1, so
	 * searching for -1 can return one of them.
	 */
	public AttrNode find_ind(int findInd) { 
		if (this.ind == findInd)
			return this;
		
		for (AttrNode aNode = (AttrNode)(getChildCount() > 0 ? getFirstChild() : null); aNode != null; aNode = (AttrNode)aNode.getNextSibling()) {
			AttrNode node = aNode.find_ind(findInd); 
			if (node != null)
				return node;
		}
		
		return null;
	}
		
	public boolean isSelected() { return selected; }
	public void setSelected(boolean value) {
		selected = value;
		// Deselecting clears the whole subtree recursively, while selecting leaves the children as
		// they are.
		if (!selected) {
			Enumeration childs = children();
			while (childs.hasMoreElements()) {
				AttrNode cNode = (AttrNode)childs.nextElement();
				cNode.setSelected(false);
			}
		} else {
			int upkey = selType/10;
			int sel   = selType - upkey*10;
			// last digit 0: single selection among siblings
			if (sel == 0) {
				AttrNode pNode = (AttrNode)getParent();
				if (pNode != null) {
					Enumeration childs = pNode.children();
					while (childs.hasMoreElements()) {
						AttrNode cNode = (AttrNode)childs.nextElement();
						if (cNode != null && !cNode.equals(this)) 
							cNode.setSelected(false);
					}	
				}
			}
		}
	}	

	/**
	 * Toggles this node, then makes the parent chain consistent. For example, checking a leaf
	 * under an unselected parent selects that parent and each ancestor up to the root.
	 */
	public void changeSelected() {
		setSelected(!isSelected());
		if (getParent() != null) 
			((AttrNode)getParent()).checkSelectState(isSelected());
	}
	
	/**
	 * Sets this node to the OR of its children's flags, then repeats the check at each ancestor.
	 */
	public void checkSelectState(boolean value) {
		int upkey = selType/10;
		@SuppressWarnings("unused")
		int sel   = selType - upkey*10;
		
		boolean stat = false;
		Enumeration childs = children();
		while (childs.hasMoreElements()) {
			AttrNode cNode = (AttrNode)childs.nextElement();
			stat |= cNode.selected;
		}
		setSelected(stat);
		
		if (getParent() != null) {
			((AttrNode)getParent()).checkSelectState(stat);
		}
	}
	
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	/**
	 * JTree's default renderer shows toString, so setText changes the visible label while the user
	 * object set by the constructor keeps the first text.
	 */
	public String toString() { return text; } 
	
	public int getSelType() { return selType; }
	public int getTypeNode() { return typeNode; }
	public int getInd() { return ind; }

	public NuAttrItem getItem() {	return item;	}
	public void setItem(NuAttrItem item) {	this.item = item;	}
	
	/**
	 * A non-empty name set on the node wins. A null or empty one falls back to the wrapped item,
	 * and with no item the result is null; the field and table getters follow the same rule.
	 */
	public String getKlName() { 
		if (klName == null || "".equals(klName)) {
			if (item != null)
				return item.getKlName();
			return null;
		}
		return klName;
	}
	public void setKlName(String klName) { this.klName = klName; }
	public String getFieldName() { 
		if (fieldName == null || "".equals(fieldName)) {
			if (item != null)
				return item.getFieldName();
			return null;
		}
		return fieldName; 
	}
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public String getTableName() { 
		if (tableName == null || "".equals(tableName)) {
			if (item != null)
				return item.getTabName();
			return null;
		}
		return tableName; 
	}
	public void setTableName(String tableName) { this.tableName = tableName; }
	
}
