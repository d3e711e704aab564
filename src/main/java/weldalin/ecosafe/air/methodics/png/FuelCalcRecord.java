/*
 * Calculation record for a fuel kind. Its name falls back to the fuel kind's name, choosing a fuel
 * sets the aggregation state from the fuel's type, and emissions come from a lazily created map
 * keyed by gas index.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.ecosafe.air.methodics.png.item.FuelKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelCalcRecord extends AbstractCalcRecord {
  protected FuelKind kind;
  protected List<Integer> KEIList = new ArrayList<Integer>();
  protected Map<Integer, Double> emissions;

  @Override
  public String getName() {
    // A non-empty explicit name wins; otherwise the fuel kind's name is used, else an empty
    // string.
    if ( ( super.getName() != null ) && !"".equals( super.getName() ) )
      return super.getName();
    if ( kind != null )
      return kind.getName();
    return "";
  }

  public FuelKind getKind() {
    return kind;
  }

  /**
   * Returns true only for a non-null kind that differs by identity; the state comes from getState,
   * which yields null for a type outside 1 to 3.
   */
  public boolean setKind( FuelKind fuelKind ) {
    if ( ( fuelKind != null ) && ( this.getKind() != fuelKind ) ) {
      kind = fuelKind;
      this.setAggregationState( AggregationState.getState( fuelKind.getType() ) );
      return true;
    }
    return false;
  }

  @Override
  public void setAggregationState( AggregationState type ) {
    super.setAggregationState( type );
    // Every state change, including one made through setKind, clears KEIList so entries for the
    // previous state do not carry over.
    this.KEIList.clear();
  }


  @Override
  public int[] getPGList() {
    return null;
  }

  @Override
  public double getEmission( int pg_index ) {
    Double value = getEmissions().get( pg_index );
    // An index with no stored value gives 0.0 rather than null.
    return value == null ? 0.0 : value;
  }

  protected Map<Integer, Double> getEmissions() {
    if ( emissions == null )
      emissions = new HashMap<Integer, Double>();
    return emissions;
  }

}
