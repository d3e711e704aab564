/*
 * Event object that carries one emission source to listeners, with the sender kept as the standard
 * event source; the three-argument constructor also stores a flag, which the two-argument one sets
 * to false.
 */
package weldalin.ecosafe.air.inventory;

import java.util.EventObject;

public class EmissionSourceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private EmissionSource emissionSource;

	private boolean isOnlyOne;

	public EmissionSourceEvent(Object source, EmissionSource emissionSource) {
		super(source);
		this.emissionSource = emissionSource;
		isOnlyOne = false;
	}

	public EmissionSourceEvent(Object source, EmissionSource emissionSource,
			boolean isOnlyOne) {
		super(source);
		this.emissionSource = emissionSource;
		this.isOnlyOne = isOnlyOne;
	}

	public EmissionSource getEmissionSource() {
		return emissionSource;
	}
}
