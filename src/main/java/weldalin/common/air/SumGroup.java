/*
 * A pollutant grouping other pollutants, with a float coefficient and lookup by code.
 */
package weldalin.common.air;

import java.util.Collection;

public interface SumGroup extends Pollutant {
	
	public Collection<Pollutant> getPollutants() ;

	public float getKfSum();
	
	public boolean containsPoll(int code);
}
