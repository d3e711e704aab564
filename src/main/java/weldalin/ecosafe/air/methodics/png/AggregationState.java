/*
 * Fixed registry of three aggregation states (solid, liquid, gas), each holding a code, display
 * name, description and kei value. The states are built lazily into one static map keyed by code,
 * and both static lookups read from that map.
 */
package weldalin.ecosafe.air.methodics.png;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class AggregationState {
  private static Map<Integer, AggregationState> map;
  private int code;
  private String name;
  private String desc;
  /**
   * Set by fillMap to 0 for the solid state and 1 for liquid and gas.
   */
  private int kei;

  /**
   * These codes become each state's code, while fillMap uses the literals 1, 2 and 3 as map keys.
   */
  public static int SOLID = 1;
  public static int LIQUID = 2;
  public static int GAS = 3;

  /**
   * Builds the map only while it is still null, so every lookup returns the same three instances;
   * the TreeMap keeps them ordered by key.
   */
  private static void fillMap() {
    if ( map == null ) {
      map = new TreeMap<Integer, AggregationState>();
      map.put( 1, new AggregationState( SOLID, "Твердое", "Твердое агрегатное состояние", 0 ) );
      map.put( 2, new AggregationState( LIQUID, "Жидкое", "Жидкое агрегатное состояние", 1 ) );
      map.put( 3, new AggregationState( GAS, "Газообразное", "Газообразное агрегатное состояние", 1 ) );
    }
  }

  /**
   * Returns null for any code other than 1, 2 or 3; a null code makes TreeMap throw
   * NullPointerException.
   */
  public static AggregationState getState( Integer code ) {
    fillMap();
    return map.get( code );
  }

  /**
   * Returns the map's own values view, ordered solid, liquid, gas by key.
   */
  public static Collection<AggregationState> getAggregationStateList() {
    fillMap();
    return map.values();
  }

  public AggregationState( int code, String name, String desc, int kei ) {
    super();
    this.setCode( code );
    this.setName( name );
    this.setDesc( desc );
    this.setKei( kei );
  }

  public int getCode() {
    return code;
  }

  public void setCode( int code ) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc( String desc ) {
    this.desc = desc;
  }

  public int getKei() {
    return kei;
  }

  public void setKei( int kei ) {
    this.kei = kei;
  }

  public String toString() {
    return name;
  }
}
