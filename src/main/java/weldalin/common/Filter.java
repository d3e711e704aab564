/*
 * Models one filter category as integer-indexed toggle keys, plus an on/off switch for the whole
 * filter. When a key's button changes, the FilterKey stores the new value and asks its Filter to
 * reconcile the other keys by selection type: single selection clears them, and the other types
 * keep an optional "all" key in step. getIndexes reports set keys only while the filter is on, and
 * storeValue/restoreValue snapshot the selection and roll it back.
 */
package weldalin.common;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JToggleButton;

public class Filter implements ItemListener, Cloneable{
	public static final int ONE_SELECT = 0;
	public static final int MANY_SELECT = 1;
	public static final int LIST_SELECT = 2;

	private String categoryName;
	private int type;

	/**
	 * Created on first access by getItemMap. Keys need not be contiguous, because removeExt leaves
	 * gaps.
	 */
	private HashMap<Integer, FilterKey> filterItemMap;
	/**
	 * The most recently added key with useAll true; updateState and isAll treat it as the "all"
	 * entry.
	 */
	private FilterKey allItem;

	private boolean on;

	private FilterSelectController filterListController;	
	
	public class FilterKey implements ItemListener{
		Filter parent;
		
		String name;
		String extKey;
		boolean value;
		boolean useAll;
		boolean sValue;

		JToggleButton button;

		public FilterKey(Filter parent, String name, boolean value, boolean useAll){
         	this.parent = parent;
			this.name = name;
			this.value = value;
			this.useAll = useAll;
		}
    
		public String getName(){
			return name;
		}

		public boolean getValue(){
			return value;
		}
    
		public String getExtKey(){
			return extKey;
		}
    
		public void setExtKey(String extKey){
			this.extKey=extKey;
		}

		public boolean isSet(){
			return value;
		}

		public void setName(String name){
			this.name = name;
		}

		/**
		 * Keeps the button model in step, so programmatic changes from updateState, setAllOn or
		 * restoreValue also appear on screen.
		 */
		public void setValue(boolean value){
			this.value = value;
			if (button!=null){
				button.getModel().setArmed(true);
				button.getModel().setSelected(value);
			}    
		}
		
		public void itemStateChanged(ItemEvent e) {
			setValue(e.getStateChange() == ItemEvent.SELECTED? true : false);
			parent.updateState(this);
		}
		
		public void storeValue() {
			sValue = value;
			
		}
		
		public void restoreValue() {
			setValue(sValue);
		}

		public void setButton(JToggleButton jbutton){
			button = jbutton;
		}
	
	}
	
	public Filter(String categoryName, int type){
		this.categoryName = categoryName;
		this.type = type;
		setOn(false);
	}
	
	public void setAddController(FilterSelectController controller){
		filterListController=controller;
	}
	
	public FilterSelectController getAddController(){
		return filterListController;
	}
	
	public String getCategoryName(){
		return categoryName;
	}

	public int getType(){
		return type;
	}

	 public String getItemName(int i){
		 return getItemMap().get(i).getName();
	 }

	 public HashMap<Integer, FilterKey> getItemMap(){
	    if (filterItemMap==null)
	       filterItemMap = new HashMap<Integer, FilterKey>();
	    return filterItemMap;
	 }

	 /**
	  * Returns -1 for an empty map, so appending with index -1 starts at 0.
	  */
	 private int lastKey(){
	    int last = -1;
	    for (int k : getItemMap().keySet()){
	       if (k > last) last = k;
	    }
	    return last;
	 }
	 
     public void add(int index, String name, boolean value) { 
         add(index, name, value, false);
     } 

     public void add(int index, String name, boolean value, boolean useAll) {
 		FilterKey key = new FilterKey(this, name, value, useAll);

 		// Index -1 appends after the current highest key.
 		if (index == -1){
 			index = lastKey() + 1;
 		}
 		// An occupied index shifts every key from the highest down to index up by one and keeps
 		// the gaps. For keys {0,1,3} and an add at 1, key 3 moves to 4, the stale 3 is removed at
 		// the empty slot 2, and key 1 moves to 2, giving {0,new,2,4}.
 		if (getItemMap().containsKey(index)){
 			int c = lastKey();
 			for (int i = c; i >= index; i--){
 				FilterKey item = getItemMap().get(i);
 				if (item != null){
 					getItemMap().put(i + 1, item);
 				} else {
 					getItemMap().remove(i + 1);
 				}
 			}
 		}
 		getItemMap().put(index, key);
 		
 		if (useAll){
 			allItem = key;
 		}
 	}

     public void addExt(int index, String name, String extKey, boolean value, boolean useAll) { 
 		FilterKey key = new FilterKey(this, name, value, useAll);
 		key.setExtKey(extKey);
 		
 		if (index == -1){
 			index = lastKey() + 1;
 		}
 		// Uses the same shifting as add; the stored extKey lets removeExt find the key later.
 		if (getItemMap().containsKey(index)){
 			int c = lastKey();
 			for (int i = c; i >= index; i--){
 				FilterKey item = getItemMap().get(i);
 				if (item != null){
 					getItemMap().put(i + 1, item);
 				} else {
 					getItemMap().remove(i + 1);
 				}
 			}
 		}
 		getItemMap().put(index, key);
 		
 		if (useAll){
 			allItem = key;
 		}
 	}

     /**
      * Removing through the key-set iterator drops entries from the map without reindexing. extKey
      * must not be null, and keys without an extKey never match.
      */
     public void removeExt(final String extKey){ 
 		Iterator<Integer> iterator = getItemMap().keySet().iterator();
 		while (iterator.hasNext()){
 			FilterKey key = getItemMap().get(iterator.next());
 			if( extKey.equals(key.getExtKey())){
 				iterator.remove();
 	       }    
 		    }
 	}
     
    public List<Integer> getIndexes(){
      List<Integer> result = new ArrayList<Integer>();

 		// A filter that is off selects nothing, whatever its keys hold.
 		if (isOn()){
 			// Single selection returns only the first set key met while iterating; every other
 			// type returns all set keys.
 			if (type==ONE_SELECT){
 				for(int index:getItemMap().keySet()){	    		
 					FilterKey filter = getItemMap().get(index);
 					if( filter.isSet()){
 						result.add(index);
 						return result;
 					}
 				}
 			}else{
 				for(int index:getItemMap().keySet()){	    		
 					FilterKey filter = getItemMap().get(index);
 					if( filter.isSet()){
 						result.add(index);
 					}
 				}
 				return result;
 			}
 		}
 		return result;
 	}

 	 private void updateState(FilterKey item){
 		// Single selection clears every other set key.
 		if (type==ONE_SELECT){
 			for(FilterKey key:getItemMap().values()){
 				if (key!=item){
 					if (key.isSet()) 	key.setValue(false);
 				}
 			}
 		}else{
 			// Turning the "all" key on sets every other key; turning it off leaves them unchanged.
 			if (item.useAll){
 				if (item.isSet()){
 					for(FilterKey key:getItemMap().values()){
 						if (key!=item){
 							key.setValue(true);
 						}
 					}
 				}
 			}
   
 			// A plain key switched on makes the "all" key true only if every non-all key is now
 			// set; a plain key switched off always clears it.
 			if (allItem!=null){
 				if (!item.useAll){
 					if (item.isSet()){
 						boolean p = true;
 						for(FilterKey key:getItemMap().values()){    		
 							if (!key.useAll){
 								p = p && key.isSet();
 							}    
 						}   
 						allItem.setValue(p);
 					}else{
 						allItem.setValue(false);
 					}
 				}
 			}
 		}	
 	}
 	 
 	public boolean isAll(){
 		// An inactive filter passes everything. Otherwise the "all" key decides, or, when there is
 		// none, every key must be set, which is true for an empty map.
 		if (!isOn()) return true;
 		if (allItem!=null){
 			return allItem.isSet();
 		}else{
 			for(FilterKey key:getItemMap().values()){
 				if(!key.isSet()){
 					return false;
 				}
 			}
 			return true;
 		}
 	}

     /**
      * Unlike isAll, ignores the on flag; this method and isAllOff both return true for an empty
      * map.
      */
     public boolean isAllOn(){
         for(FilterKey key:getItemMap().values()){
             if(!key.isSet()){
                 return false;
             }
         }
         return true;
     }

     public boolean isAllOff(){
         for(FilterKey key:getItemMap().values()){
             if(key.isSet()){
                 return false;
             }
         }
         return true;
     }

     
 	public boolean isOn(){
 		return on;
 	}	

 	public void setOn(boolean on){
 		this.on = on;
 	}
 	
	public void itemStateChanged(ItemEvent e) {
		setOn(e.getStateChange() == ItemEvent.SELECTED ? true : false);
	}
   
	public void storeValue() {
		for(FilterKey key:getItemMap().values()){    		
			key.storeValue();
	    }    
	}

	public void restoreValue() {
		for(FilterKey key:getItemMap().values()){    		
			key.restoreValue();
		}    
	}	

    public void setAllOn() {
        for(FilterKey key:getItemMap().values()){    		
                key.setValue(true);
        }    
    }

    public void setAllOff() {
        for(FilterKey key:getItemMap().values()){    		
                key.setValue(false);
        }    
    }

    /**
     * Shallow copy from Object.clone: the clone shares the item map, keys and controller, and its
     * keys still point to the original as parent.
     */
    @Override
    public Filter clone() {
        Filter nFilter = null;
        try {
            nFilter = (Filter)super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return nFilter;
    }
  
}
