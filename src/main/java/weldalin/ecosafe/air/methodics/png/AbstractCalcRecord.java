/*
 * Base holder for calculation record properties that implements every AbstractCalc method except
 * getPGList and getEmission, which subclasses supply.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.Interval;

public abstract class AbstractCalcRecord implements AbstractCalc {
  private int number;
  private String name;
  private AggregationState type;
  private Interval interval;
  private int precision;

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  /**
   * Lazily creates and keeps an empty Interval, so this never returns null, even after
   * setInterval(null).
   */
  public Interval getInterval() {
    if ( interval == null )
      interval = new Interval();
    return interval;
  }

  @Override
  public void setInterval( Interval interval ) {
    this.interval = interval;
  }

  @Override
  public AggregationState getAggregationState() {
    return type;
  }

  /**
   * Display name of the aggregation state, or an empty string when no state is set.
   */
  public String getAggregation() {
    if ( type == null )
      return "";
    return type.getName();
  }

  @Override
  public void setAggregationState( AggregationState type ) {
    this.type = type;
  }

  public void setPrecision( int precision ) {
    this.precision = precision;
  }

  @Override
  public int getPrecision() {
    return precision;
  }

  @Override
  public int getNumber() {
    return number;
  }

  public void setNumber( int number ) {
    this.number = number;
  }

}
