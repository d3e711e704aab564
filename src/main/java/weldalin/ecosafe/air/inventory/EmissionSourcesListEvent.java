/*
 * Event object that hands a list of emission sources to listeners, with the sender kept as the
 * standard event source; the list reference is stored as it was passed.
 */
package weldalin.ecosafe.air.inventory;

import java.util.EventObject;
import java.util.List;

public class EmissionSourcesListEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<EmissionSource> emissionSourcesList;

	public EmissionSourcesListEvent(Object source,
			List<EmissionSource> emissionSourcesList) {
		super(source);
		this.emissionSourcesList = emissionSourcesList;
	}

	public List<EmissionSource> getEmissionSourcesList() {
		return emissionSourcesList;
	}
}
