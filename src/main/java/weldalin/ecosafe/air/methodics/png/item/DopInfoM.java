/*
 * Keeps a bag of named values, each wrapped in a Data that holds a type tag, the value itself and
 * a manual flag. Names are lower-cased before every lookup, so "Mass" and "mass" share one entry.
 * The typed getters go through getData, which creates a default entry of the requested type on
 * first read. They then ask Data for a typed view, which falls back to zero, an empty string or
 * null when the stored tag differs. setData replaces an entry whole, infers the tag from the value
 * through toData, and marks the entry manual unless told otherwise.
 */
package weldalin.ecosafe.air.methodics.png.item;

import weldalin.ecosafe.air.methodics.XMLStore;

import and.numeric.ScaleDouble;
import and.util.xml.AbstractXMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class DopInfoM implements XMLStore {
  public static final String TAG = "DopInfoM";

  /**
   * Scale given to the zero ScaleDouble that getDataSD returns when no scaled value is stored; the
   * constructors below pass a literal 4 instead.
   */
  static int ROUND = 4;

  /**
   * Entries keyed by lower-cased name, filled either lazily by getData or explicitly by setData.
   */
  private Map<String, Data> data;
  {
   data =  new HashMap<String, Data>();
  }
  /**
   * Non-static inner class, so each Data needs an enclosing DopInfoM; dataType decides which typed
   * getter will hand back the stored value.
   */
  public class Data {
    private Object data;
    private int dataType;
    public static final int DT_NOTDEF  = 0;
    public static final int DT_INTEGER = 1;
    public static final int DT_DOUBLE  = 2;
    public static final int DT_STRING  = 3;
    public static final int DT_SCALE   = 4;
    public static final int DT_LISTDI  = 5;
    public static final int DT_MAPDI   = 6;
    public static final int DT_LIST    = 7;
    public static final int DT_MAP     = 8;

    /**
     * True once setData stored the value with setManual; entries created by getData start false.
     */
    private boolean manual;

    public Data() {
      dataType = DT_NOTDEF;
      data = null;
    }

    public Data(int val) {
      data = val;
      dataType = DT_INTEGER;
    }

    public Data(double val) {
      data = val;
      dataType = DT_DOUBLE;
    }

    public Data(String val) {
      data = val;
      dataType = DT_STRING;
    }

    public Data(ScaleDouble val) {
      data = val;
      dataType = DT_SCALE;
    }

    /**
     * Infers the tag from the runtime class; anything else, including null or a Long, becomes
     * DT_NOTDEF, whose value is reachable only through getData and getDataS.
     */
    public Data(Object data) {
      this.data = data;
      if (data instanceof Integer) {
        dataType = DT_INTEGER;
      } else
      if (data instanceof Double) {
        dataType = DT_DOUBLE;
      } else
      if (data instanceof String) {
        dataType = DT_STRING;
      } else
      if (data instanceof ScaleDouble) {
        dataType = DT_SCALE;
      } else {
        dataType = DT_NOTDEF;
      }
    }

    public Data(List<Object> list) {
      data = list;
      dataType = DT_LIST;
    }

    public Data(Map<Integer, Object> map) {
      data = map;
      dataType = DT_MAP;
    }

    /**
     * Coerces the input to the tag through its toString text: with DT_INTEGER, "12" becomes 12
     * while "1.5" throws NumberFormatException, and DT_SCALE turns "2.5" into a ScaleDouble with 4
     * passed as scale. A null input yields 0, 0.0, "" or an empty collection, except under
     * DT_LIST, where it stays null. A List or Map argument is kept by reference, and one of the
     * wrong class is replaced by an empty collection.
     */
    public Data(Object data, int dataType) {
      this.dataType = dataType;
      switch (dataType) {
        case DT_NOTDEF:
          this.data = data;
          break;
        case DT_INTEGER:
          this.data = data != null ? Integer.parseInt(data.toString()) : (Integer)0;
          break;
        case DT_DOUBLE:
          this.data = data != null ? Double.parseDouble(data.toString()) : (Double)0.0;
          break;
        case DT_STRING:
          this.data = data != null ? data.toString() : "";
          break;
        case DT_SCALE:
          this.data = data != null ? new ScaleDouble(Double.parseDouble(data.toString()), 4) : new ScaleDouble(0.0, 4);
          break;
        case DT_LISTDI:
          this.data = data != null ? (data instanceof List ? (List<DopInfoM>)data : new ArrayList<DopInfoM>()) : new ArrayList<DopInfoM>();
          break;
        case DT_MAPDI:
          this.data = data != null ? (data instanceof Map ? (Map<Integer, DopInfoM>)data : new HashMap<Integer, DopInfoM>()) : new HashMap<Integer, DopInfoM>();
          break;
        case DT_LIST:
          this.data = data != null ? (data instanceof List ? (List<Object>)data : new ArrayList<Object>()) : null;
          break;
        case DT_MAP:
          this.data = data != null ? (data instanceof Map ? (Map<Integer, Object>)data : new HashMap<Integer, Object>()) : new HashMap<Integer, Object>();
          break;
      }
    }

    public Object getData() {
      return data;
    }

    public void setDataType(int dt) {
      dataType = dt;
      switch (dataType) {
        default:
      }
    }

    public int getDataI() {
      return (data != null && dataType == DT_INTEGER) ? (Integer)data : (Integer)0;
    }

    public double getDataD() {
      return (data != null && dataType == DT_DOUBLE) ? (Double)data : (Double)0.0;
    }

    /**
     * Unlike the other getters, ignores the tag and renders any stored value, so an Integer 7
     * reads back as "7".
     */
    public String getDataS() {
      return (data != null) ? data.toString() : "";
    }

    public ScaleDouble getDataSD() {
      return (data != null && dataType == DT_SCALE) ? (ScaleDouble)data : new ScaleDouble(0.0, DopInfoM.ROUND);
    }

    public List<Object> getDataList() {
      return (data != null && dataType == DT_LIST) ? (List<Object>)data : null;
    }

    public Map<Integer, Object> getDataMap() {
      return (data != null && dataType == DT_MAP) ? (Map<Integer, Object>)data : null;
    }

    public List<DopInfoM> getDataListDI() {
      return (data != null && dataType == DT_LISTDI) ? (List<DopInfoM>)data : null;
    }

    public Map<Integer, DopInfoM> getDataMapDI() {
      return (data != null && dataType == DT_MAPDI) ? (Map<Integer, DopInfoM>)data : null;
    }

    public boolean isManual() {
      return manual;
    }

    public void setManual() {
      manual = true;
    }

    public void resetManual() {
      manual = false;
    }

  }

  /**
   * When the name is absent, stores new Data(null, type) so that later reads see the same entry.
   * An existing entry keeps its first tag: after getInt("k") creates Integer 0, getDouble("K")
   * returns 0.0 because the tag is still DT_INTEGER.
   */
  public Data getData(String name, int type) {
    if (!data.containsKey(name.toLowerCase()))
        data.put(name.toLowerCase(), new Data(null, type));
    return data.get(name.toLowerCase());
  }

  public int getInt(String name) {
    return getData(name, Data.DT_INTEGER).getDataI();
  }

  public double getDouble(String name) {
    return getData(name, Data.DT_DOUBLE).getDataD();
  }

  public String getString(String name) {
    return getData(name, Data.DT_STRING).getDataS();
  }

  public ScaleDouble getSD(String name) {
    return getData(name, Data.DT_SCALE).getDataSD();
  }

  /**
   * A name first read here gets a DT_LIST entry holding null, so this returns null rather than an
   * empty list.
   */
  public List<Object> getList(String name) {
    return getData(name, Data.DT_LIST).getDataList();
  }

  public Map<Integer, Object> getMap(String name) {
    return getData(name, Data.DT_MAP).getDataMap();
  }

  /**
   * A fresh entry holds an empty ArrayList that stays in the map, so adding to the returned list
   * updates the stored value.
   */
  public List<DopInfoM> getDataInfoList(String name) {
    return getData(name, Data.DT_LISTDI).getDataListDI();
  }

  public Map<Integer, DopInfoM> getDataInfoMap(String name) {
    return getData(name, Data.DT_MAPDI).getDataMapDI();
  }

  /**
   * Marks the entry manual.
   */
  public void setData(String name, Object val) {
   setData(name, val, true);
  }
  public void setData(String name, Object val, boolean setManual) {
    if (data.containsKey(name.toLowerCase())) {
      // Replacing the entry discards the previous manual flag and type. The new tag is inferred from
      // the value; a List or Map is tagged by whether its first element is a DopInfoM, and an empty
      // one as holding DopInfoM, since callers store it empty and fill it later.
      data.replace(name.toLowerCase(), toData(val));
    } else {
      data.put(name.toLowerCase(), toData(val));
    }
    if (setManual)
      data.get(name.toLowerCase()).setManual();
  }

  /**
   * Scalars reach Data(Object) because val is typed Object, so an int boxed by the caller still
   * gets DT_INTEGER and null gets DT_NOTDEF.
   */
  private Data toData(Object val) {
    if (val instanceof List) {
      List<?> l = (List<?>) val;
      return new Data(val, l.isEmpty() || l.get(0) instanceof DopInfoM ? Data.DT_LISTDI : Data.DT_LIST);
    }
    if (val instanceof Map) {
      Map<?, ?> m = (Map<?, ?>) val;
      return new Data(val, m.isEmpty() || m.values().iterator().next() instanceof DopInfoM ? Data.DT_MAPDI : Data.DT_MAP);
    }
    return new Data(val);
  }

  public String toXML() { return null; }

  @Override
  public void fromXML(Attributes attr) { }

  public AbstractXMLParser getChildParser() { return null; }

  @Override
  public void addItem(Object item) { }

}
