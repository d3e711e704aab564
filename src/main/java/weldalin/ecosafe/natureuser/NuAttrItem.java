/*
 * Builds a tree of attribute descriptors. Each node holds its SQL, field, table and selection
 * settings. The no-argument constructor makes a root with id 0. add walks down from any node with
 * find and attaches the new item under the node whose id equals parent. Equality and hashCode use
 * only id, so two nodes with the same id count as equal.
 */
package weldalin.ecosafe.natureuser;

import java.util.ArrayList;
import java.util.List;

public class NuAttrItem implements Cloneable {
    private static final long serialVersionUID = 1L;
    
    private int id;
    private int index;
    private int parent;
    private String name;
    private String SQL;
    private int type;		// 0 - строка , 1 - int , 2 - double...
    private String fieldName;
    private int selType; 	// 0-строка-Label
    						// 1-выбор с поиском из справочника- ListBox
    					    // 2-выбор из своего списка   - ComboBox
    private int level;  	// уровень вложенности
    private String klName;
    private String tabName;
    /**
     * Stays null until the first child is added. hasChild and items depend on this.
     */
    private ArrayList<NuAttrItem> attrItems;
    
    public NuAttrItem() {
    	// The root has id 0, so items added with parent 0 attach directly under it.
    	id=0;
    	index=0;
    	setParent(0);
    	name="root";
    	level=0;
    }
    
    public NuAttrItem(int id, String name, int type, int parent, String SQL
    		         , String fieldName,int level, int sellType, String klName, String tabName) {
    	this.id=id;
    	// index starts as a copy of id. No method here changes it afterwards.
    	this.index=id;
    	this.setParent(parent);
    	this.name=name;
    	this.SQL=SQL;
    	this.fieldName=fieldName;
    	this.type=type;
    	this.selType=sellType;
    	this.level=level;
    	this.klName=klName;
    	this.setTabName(tabName);
    }
    
    /**
     * A parent must be added before its children, or the child has nowhere to attach. For example,
     * root.add(5,…,parent 0) puts 5 under the root, and then root.add(7,…,parent 5) finds node 5
     * and appends 7 there.
     */
    public void add(int id, String name, int type, int parent, String SQL, String fieldName, int level, int sellType, String klName, String tabName) {
    	if (parent ==this.id) {
    		
    		NuAttrItem newItem = new NuAttrItem(id, name, type, parent, SQL, fieldName, level, sellType, klName, tabName);
    		if (attrItems==null) { 
    			attrItems = new ArrayList<NuAttrItem>();
    		}
    		attrItems.add(newItem);
    	}
    	else {
    		// If no node in this subtree has the parent id, the item is silently dropped.
    		NuAttrItem item = find(parent);
    		if (item!=null) 
    		  item.add(id, name, type, parent, SQL, fieldName, level, sellType,klName, tabName);
    	}
    } 
    
    public int getId() {
    	return id;
    }
    public int getIndex() {
    	return index;
    }
    public int getType() {
    	return type;
    }
    public String getName() {
    	return name;
    }
    public String getFieldName() {
    	return fieldName;
    }
    public String getSQL() {
    	return SQL;
    }
    public void setName(String name) {
    	 this.name=name;
    }
   
    public int getLevel() {
    	return this.level;
    }
    
    /**
     * Valid only after a child was added, with ind from 0 to size-1. Otherwise the list access
     * throws.
     */
    public NuAttrItem item(int ind) {
       return attrItems.get(ind);
    }
    
    /**
     * Returns null for a node without children.
     */
    public List<NuAttrItem> items() {
      return this.attrItems;
    }
    
    /**
     * Returns a shallow copy made by super.clone; if that throws, the exception is printed and
     * null is returned.
     */
    @Override
    public Object clone() {
    	Object obj=null;
    	try {
    		// The copy shares the same child list, so adding under either node changes both.
    		obj=super.clone();
        }
        catch(CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return obj;
    }
    
    /**
     * Searches depth-first in pre-order: this node first, then each child subtree in order. With
     * duplicate ids, the first match wins.
     */
    public NuAttrItem find(int id) {
    	if (id ==this.id) {
    		return this;
    	}
    	if (attrItems!=null) {
    		for(NuAttrItem item : attrItems) {
    			NuAttrItem fItem=item.find(id);
    			if (fItem!=null) {
    				return fItem;
    			}
    		}	
    	}
    	return null;
    }

    @Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31+id, which matches equals because both use only id.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NuAttrItem other = (NuAttrItem) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public int getSelType() {
		return selType;
	}

	public void setSelType(int selType) {
		this.selType = selType;
	}

	public String getKlName() {
		return klName;
	}

	public void setKlName(String klName) {
		this.klName = klName;
	}

	public boolean hasChild() {
		// True once the list exists. Since add always appends right after creating it, true means
		// at least one child.
		if (attrItems!=null) {
			return true;  
		} else {
			return false;
		}
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

}
