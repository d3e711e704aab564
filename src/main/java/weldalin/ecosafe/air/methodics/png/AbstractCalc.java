/*
 * Contract for one calculation record: number, name, interval, aggregation state and precision,
 * plus an emission value looked up per index of getPGList.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.Interval;

public interface AbstractCalc {
  int getNumber();

  public String getName();

  public void setName( String name );

  public Interval getInterval();

  public void setInterval( Interval interval );

  public AggregationState getAggregationState();

  public void setAggregationState( AggregationState type );

  public int[] getPGList();

  public double getEmission( int pg_index );

  public int getPrecision();
}
