/*
 * Holds ColorLists under integer keys in a lazily created map, along with an on/off flag. The
 * current selection is tracked both as a list and as its key, and both selection setters update
 * the two together.
 */
package weldalin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorSet  {
	private Map<Integer,ColorList> ColorListMap;
	private boolean on;
	private ColorList selectList;
	/**
	 * -1 means nothing has been selected yet.
	 */
	private Integer selectIndex = -1;
	
	public ColorSet () {
		
	}
	
	
    public Map<Integer,ColorList> getColorListMap() {
    	if (ColorListMap == null) {
    		ColorListMap = new HashMap<Integer,ColorList>();
    	}
    	return ColorListMap;
    }
    
    public List<String> getColorCategoryTitle() {
    	List<String> catName = new ArrayList<String>();
    	for (ColorList item : getColorListMap().values()) {
    		catName.add(item.getCategoryName());
    	}
    	return catName; 
    }
    
    public ColorList getColor(int i) {
    	// Assumes keys run from 0 to size-1. With three lists, index 3 returns null.
    	if (i < getColorListMap().size()) {
    		return getColorListMap().get(i);
    	} else {
    		return null;
    	}
    }

    public ColorList getColor(String name) {
    	// Case-insensitive match that returns the first hit in map iteration order. The name must
    	// not be null.
    	for (ColorList item : getColorListMap().values()) {
    		if (name.equalsIgnoreCase(item.getCategoryName())) {
    			return item;
    		}
    	}
    	return null;
    }
    
    
	public boolean isOn() {
		return on;
	}
	
	
	public void setOn() {
		on = true;
	}
	
	public void setOff() {
		on = false;
	}


	public ColorList getSelectList() {
		return selectList;
	}


	public void setSelectList(ColorList select) {
		this.selectList = select;
		// Scans every key, so if the same list sits under several keys the last one found wins.
		// select must be non-null.
		for (Integer index : getColorListMap().keySet()) {
			if (select.equals(getColorListMap().get(index))) {
				selectIndex = index;
			}
		}
	}

	public void setSelectIndex(int i) {
		// Out-of-range indexes are ignored. With three lists, setSelectIndex(3) leaves the
		// selection unchanged.
		if (i >= 0 && i < getColorListMap().size()) {
			selectIndex = i;
			selectList  = getColorListMap().get(i);
		}
	}

	public int getSelectIndex() {
		return selectIndex;
	}
}
