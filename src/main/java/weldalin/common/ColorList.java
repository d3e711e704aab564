/*
 * A named category of coloured entries, stored under integer positions, where inserting at a taken
 * position pushes later entries up. The list is also an ItemListener. When an item event fires,
 * the item it carries becomes the selected list of the parent ColorSet.
 */
package weldalin.common;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

public class ColorList implements ItemListener {

	private String categoryName;
	private HashMap<Integer,ColorKey> itemMap;
	private int select; 
	private boolean on;
	private ColorSet parent;
	
    /**
     * One entry, pairing a display name with a value and a colour. Only the name can change after
     * construction.
     */
    public class ColorKey {
    	String name;
    	Object value;
    	Color color;
    	
        public ColorKey(String name, Object value, Color color) {
            this.name = name;
            this.value = value;
            this.color = color;
        }

		public String getName() {
			return name;
		}
		
		public Object getValue() {
			return value;
		}

		public Color getColor() {
			return color;
		}

		public void setName(String name) {
			this.name = name;
		}
    }
	
	public ColorList (ColorSet parent, String categoryName) {
		this.categoryName = categoryName;
		this.parent = parent;
		setOn(false);
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
    public String getItemName(int i) {
    	return getItemMap().get(i).getName();
    }
	
    public HashMap<Integer,ColorKey> getItemMap() {
    	if (itemMap == null) {
    		itemMap = new HashMap<Integer, ColorKey>();
    	}
    	return itemMap;
    }
    
    
	public void add(int index, String name, Object value, Color color) {
		ColorKey key = new ColorKey(name, value, color);
		// Index -1 appends, placing the entry under the current size.
		if (index == -1)
			index = getItemMap().size();
		// Shifts entries up from the top down so none are overwritten. With {0:a,1:b,2:c}, add(1,
		// x) moves c to 3 and b to 2, then puts x at 1.
		if (getItemMap().containsKey(index)) {
			int c = getItemMap().size();
			for (int i=c; i>=index; i--) {
				Object item = getItemMap().get(i);
				if (item != null) {
					getItemMap().put(i+1, (ColorKey)item);
				}
			}
		}
		getItemMap().put(index, key);
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean value) {
		on = value;
	}

	public void itemStateChanged(ItemEvent e) {
		// The event's item must be a ColorList, because it is cast before being selected in the
		// parent.
		parent.setSelectList((ColorList)e.getItem());
	}
}
