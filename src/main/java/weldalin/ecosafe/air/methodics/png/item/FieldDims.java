/*
 * Holds a fixed table of label lists keyed by kind code, built on the first getMap call and reused
 * from then on. Each of the six kinds, fd_T to fd_TDj, maps to ten FieldDim entries whose list
 * position equals their ind. Position 0 holds the kind's base label, and some later positions hold
 * empty labels. Every other method reads through getMap, so none needs separate setup. They either
 * take entry 0 of chosen kinds or look up one entry by kind and position.
 */
package weldalin.ecosafe.air.methodics.png.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FieldDims {

  public static final int fd_T      = 0;
  public static final int fd_TM3    = 1;
  public static final int fd_TUT    = 2;
  public static final int fd_PlM3   = 3;
  public static final int fd_M3     = 4;
  public static final int fd_TDj    = 5;

  /**
   * Created lazily; as a TreeMap it keeps kinds in ascending order, and getList() relies on that
   * order for its result.
   */
  private static Map<Integer, List<FieldDim>> map = null;

  /**
   * The null check builds the table only on the first call. The shared map and its ArrayLists are
   * returned themselves, so a caller that modifies them changes what every later lookup sees.
   */
  public static Map<Integer, List<FieldDim>> getMap() {
    if (map == null) {
      map = new TreeMap<Integer, List<FieldDim>>();
      List<FieldDim> DimList = new ArrayList<FieldDim>();
      DimList.add(new FieldDim(fd_T, 0, "т"));
      DimList.add(new FieldDim(fd_T, 1, ""));
      DimList.add(new FieldDim(fd_T, 2, "т CO2/т"));
      DimList.add(new FieldDim(fd_T, 3, "т C/т"));
      DimList.add(new FieldDim(fd_T, 4, "т у.т./т"));
      DimList.add(new FieldDim(fd_T, 5, "т CO2/т у.т"));
      DimList.add(new FieldDim(fd_T, 6, "т C/т у.т"));
      DimList.add(new FieldDim(fd_T, 7, "ТДж/тыс.т"));
      DimList.add(new FieldDim(fd_T, 8, "т CO2/TДж"));
      DimList.add(new FieldDim(fd_T, 9, "т C/ТДж"));
      map.put(fd_T, DimList);
      DimList = new ArrayList<FieldDim>();
      DimList.add(new FieldDim(fd_TM3, 0, "тыс м3"));
      DimList.add(new FieldDim(fd_TM3, 1, ""));
      DimList.add(new FieldDim(fd_TM3, 2, "т CO2/тыс м3"));
      DimList.add(new FieldDim(fd_TM3, 3, "т C/тыс м3"));
      DimList.add(new FieldDim(fd_TM3, 4, "т у.т./тыс м3"));
      DimList.add(new FieldDim(fd_TM3, 5, "т CO2/т у.т"));
      DimList.add(new FieldDim(fd_TM3, 6, "т C/т у.т"));
      DimList.add(new FieldDim(fd_TM3, 7, "ТДж/млн м3"));
      DimList.add(new FieldDim(fd_TM3, 8, "т CO2/TДж"));
      DimList.add(new FieldDim(fd_TM3, 9, "т C/ТДж"));
      map.put(fd_TM3, DimList);
      DimList = new ArrayList<FieldDim>();
      DimList.add(new FieldDim(fd_TUT, 0, "т у.т."));
      DimList.add(new FieldDim(fd_TUT, 1, ""));
      DimList.add(new FieldDim(fd_TUT, 2, "т CO2/т у.т."));
      DimList.add(new FieldDim(fd_TUT, 3, "т C/т у.т."));
      DimList.add(new FieldDim(fd_TUT, 4, "т у.т./тыс м3"));
      DimList.add(new FieldDim(fd_TUT, 5, "т CO2/т у.т"));
      DimList.add(new FieldDim(fd_TUT, 6, "т C/т у.т"));
      DimList.add(new FieldDim(fd_TUT, 7, "ТДж/млн м3"));
      DimList.add(new FieldDim(fd_TUT, 8, "т CO2/TДж"));
      DimList.add(new FieldDim(fd_TUT, 9, "т C/ТДж"));
      map.put(fd_TUT, DimList);
      DimList = new ArrayList<FieldDim>();
      DimList.add(new FieldDim(fd_PlM3, 0, "плот. м3"));
      DimList.add(new FieldDim(fd_PlM3, 1, ""));
      DimList.add(new FieldDim(fd_PlM3, 2, "т CO2/м3"));
      DimList.add(new FieldDim(fd_PlM3, 3, "т C/м3"));
      DimList.add(new FieldDim(fd_PlM3, 4, "т у.т./тыс м3"));
      DimList.add(new FieldDim(fd_PlM3, 5, "т CO2/т у.т"));
      DimList.add(new FieldDim(fd_PlM3, 6, "т C/т у.т"));
      DimList.add(new FieldDim(fd_PlM3, 7, "ТДж/млн м3"));
      DimList.add(new FieldDim(fd_PlM3, 8, "т CO2/TДж"));
      DimList.add(new FieldDim(fd_PlM3, 9, "т C/ТДж"));
      map.put(fd_PlM3, DimList);
      DimList = new ArrayList<FieldDim>();
      DimList.add(new FieldDim(fd_M3, 0, "м3"));
      DimList.add(new FieldDim(fd_M3, 1, ""));
      DimList.add(new FieldDim(fd_M3, 2, "т CO2/м3"));
      DimList.add(new FieldDim(fd_M3, 3, "т C/м3"));
      DimList.add(new FieldDim(fd_M3, 4, "т у.т./тыс м3"));
      DimList.add(new FieldDim(fd_M3, 5, "т CO2/т у.т"));
      DimList.add(new FieldDim(fd_M3, 6, "т C/т у.т"));
      DimList.add(new FieldDim(fd_M3, 7, "ТДж/млн м3"));
      DimList.add(new FieldDim(fd_M3, 8, "т CO2/TДж"));
      DimList.add(new FieldDim(fd_M3, 9, "т C/ТДж"));
      map.put(fd_M3, DimList);
      DimList = new ArrayList<FieldDim>();
      DimList.add(new FieldDim(fd_TDj, 0, "ТДж"));
      DimList.add(new FieldDim(fd_TDj, 1, ""));
      DimList.add(new FieldDim(fd_TDj, 2, ""));
      DimList.add(new FieldDim(fd_TDj, 3, ""));
      DimList.add(new FieldDim(fd_TDj, 4, ""));
      DimList.add(new FieldDim(fd_TDj, 5, ""));
      DimList.add(new FieldDim(fd_TDj, 6, ""));
      DimList.add(new FieldDim(fd_TDj, 7, ""));
      DimList.add(new FieldDim(fd_TDj, 8, ""));
      DimList.add(new FieldDim(fd_TDj, 9, ""));
      map.put(fd_TDj, DimList);
    }
    return map;
  }

  /**
   * Returns null for a kind code that has no list, for example 6.
   */
  public static List<FieldDim> list(int kind) {
    return getMap().get(kind);
  }

  /**
   * Collects entry 0 of each kind in ascending key order, giving six items: fd_T, fd_TM3, fd_TUT,
   * fd_PlM3, fd_M3, fd_TDj.
   */
  public static List<FieldDim> getList() {
    List<FieldDim> result = new ArrayList<FieldDim>();
    for (int i : getMap().keySet()) {
      result.add(getMap().get(i).get(0));
    }
    return result;
  }

  /**
   * Fixed subset in an order that differs from key order: entry 0 of fd_T, fd_M3, fd_TUT, then
   * fd_TDj.
   */
  public static List<FieldDim> getBaseList() {
    List<FieldDim> result = new ArrayList<FieldDim>();
      result.add(getMap().get(fd_T).get(0));
      result.add(getMap().get(fd_M3).get(0));
      result.add(getMap().get(fd_TUT).get(0));
      result.add(getMap().get(fd_TDj).get(0));
    return result;
  }

  /**
   * Maps each kind code to its entry 0 in array order, duplicates included, so {4, 0, 4} gives the
   * fd_M3, fd_T and fd_M3 base entries. An unknown code makes get return null, and the chained
   * get(0) then throws NullPointerException.
   */
  public static List<FieldDim> getList(int[] dimIndex) {
    List<FieldDim> result = new ArrayList<FieldDim>();
    for (int i=0; i<dimIndex.length; i++) {
      result.add(getMap().get(dimIndex[i]).get(0));
    }
    return result;
  }

  /**
   * ind must be 0 to 9, since a larger value throws IndexOutOfBoundsException; an unknown kind
   * throws NullPointerException.
   */
  public static FieldDim findDim(int kind, int ind) {
    return getMap().get(kind).get(ind);
  }

  /**
   * Uses the same wrapping as FieldDim.toString, so findHtml(k, i) equals findDim(k,
   * i).toString().
   */
  public static String findHtml(int kind, int ind) {
    return new StringBuilder("<html>").append(getMap().get(kind).get(ind).getName()).append("</html>").toString();
  }
  public static String findName(int kind, int ind) {
    return getMap().get(kind).get(ind).getName();
  }
  private static String removetag(String name) {
    String result = "";
    boolean remove = false;
    for (char c : name.toCharArray()) {
      if (c == '<') remove = true;
      if (!remove) result+=c;
      if (c == '>') remove = false;
    }
    return result;
  }

}
