/*
 * Describes a serializable, cloneable unit that holds a list of air pollutants along with the
 * calculation kind and the methodology kind, id and name used to get them.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.IPollutantAir;
import weldalin.common.qualifiers.CalcKind;

import java.io.Serializable;
import java.util.List;

public interface PollutantsUnit extends Serializable,Cloneable {
	
	public List<IPollutantAir> getPollutants();
	
	public IPollutantAir getPollutant( int idx );
	
	public void setPollutants( List<IPollutantAir> list );
	
	public CalcKind getCalcKind();
	
	public void setCalcKind( CalcKind calcKind );
	
	public int getMethodicsKind();
	
	public void setMethodicsKind( int kind );
	
	public long getMethodicsId();
	
	public void setMethodicsId( long id );

	public String getMethodicsName();
	
	public void setMethodicsName( String name );

}
