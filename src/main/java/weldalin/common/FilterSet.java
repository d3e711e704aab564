/*
 * Holds a view's filter categories in an integer-keyed map, finds a filter by position or by
 * case-insensitive category name, and returns its selected indexes; one on flag applies to the
 * whole set.
 */
package weldalin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterSet{
	private Map<Integer, Filter> filterMap;
	
    private boolean on;
    
    public FilterSet(){
	}  
    
    public Map<Integer, Filter> getFilterMap(){
    	if (filterMap == null){
    		filterMap = new HashMap<Integer, Filter>();
    	}
    	return filterMap;
    }

    public List<String> getFilterCategoryTitle(){
       List<String> catName = new ArrayList<String>();
       for(Filter filter:this.getFilterMap().values()){
          catName.add(filter.getCategoryName());
       }
       return catName;
    }

   // filters
   public Filter getFilter(int i){
       // Treats the map as indexed 0 to size-1, so any i at or beyond the size gives null.
       if (i<getFilterMap().size()){
           return getFilterMap().get(i);
       }else{
           return null;
       }
   }

   public Filter getFilter(String name){
      for(Filter filter:getFilterMap().values()){
         if(name.equalsIgnoreCase(filter.getCategoryName())){
            return filter;
         }
      }
      return null;
   }

   /**
    * The name must match a filter, because a null result from getFilter is dereferenced here.
    */
   public List<Integer> getIndexs(String name){
      return getFilter(name).getIndexes();
   }
   
   public List<Integer> getIndexs(int i){
      return getFilter(i).getIndexes();
   }
   
   public boolean isOn(){
   		return on;
    }	

	 public void setOn(){
   		this.on = true;
    }
    
	 public void setOff(){
   		this.on = false;
    }
}
