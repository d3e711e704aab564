/*
 * Holds classifier rows as a map from row index to a map of field name to value, created lazily on
 * first access.
 */
package weldalin.gias.qualifiers;

import java.util.HashMap;
import java.util.Map;

public class ClassifierData{
    private Map<Integer,Map<String,String>> data;

    public Map<Integer, Map<String, String>> getData()
    {
        if (data == null) data = new HashMap<Integer,Map<String, String>>();
        return data;
    }

    /**
     * A missing row is created empty, so getFieldData(5, "NAME") on an absent row adds row 5 and
     * raises getRowCount by one.
     */
    public Map<String, String> getRecord(int row)
    {
        if (getData().get(row) == null) getData().put(row, new HashMap<String, String>());
        return getData().get(row);
    }

    public String  getFieldData(int row,String fieldName)
    {
        return getRecord(row).get(fieldName);
    }

   
    public void setData(Map<Integer, Map<String, String>> data){
        this.data = data;
    }

    public int getRowCount()
    {
        if (data != null) return data.size();
        return 0;
    }
}
