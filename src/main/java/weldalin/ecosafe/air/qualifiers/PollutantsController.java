/*
 * Service contract for reading pollutants by numeric code, listing them and fetching sum groups
 * for an array of codes; all but isMandatoryNorm may throw WeldalinException.
 */
package weldalin.ecosafe.air.qualifiers;

import weldalin.common.WeldalinException;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;

import java.util.List;

public interface PollutantsController {
	
	String getName(int code) throws WeldalinException;

	List<IPollutant> getPollutants() throws WeldalinException;
	Pollutant getPollutant(int code) throws WeldalinException;

	
	List<SumGroup> getSumGroups(int[] codes) throws WeldalinException;

	boolean isMandatoryNorm(int code);
}
