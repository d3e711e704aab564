package weldalin.ecosafe.qualifiers;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Pollutants {
	private static PollutantsController pollutantsController;
	private static HashMap<Integer,IPollutant> map;

	public static PollutantsController getPollutantsController() throws ServiceLocatorException{
		// Lazy lookup with no locking: two threads may both fetch the service, and the later
		// assignment wins.
		if (pollutantsController == null){
			pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}
	
	public static Map<Integer, IPollutant> getPollutantsMap(){
		// The map is built once and cached for the life of the class; only a failed load is tried again.
		if (map == null){
			map = new HashMap<Integer, IPollutant>();
			try {
				for (IPollutant poll : getPollutantsController().getPollutants()){
					// Keyed by pollutant code; a duplicate code keeps the last pollutant listed.
					map.put(poll.getCode(), poll);
				}
			} catch (WeldalinException | ServiceLocatorException e) {
				// On failure the error is only printed and the empty or partly filled map is
				// returned this once; the cache is cleared so a later call loads it again.
				e.printStackTrace();
				HashMap<Integer, IPollutant> partial = map;
				map = null;
				return partial;
			}
		}
		return map;
	}
	
	public static Collection<IPollutant> getPollutantsList(){
		return getPollutantsMap().values();
	}
}
