/*
 * Listener notified with an EmissionSourceEvent when an emission source is selected.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.ecosafe.air.inventory.EmissionSourceEvent;

import java.util.EventListener;

public interface SourceSelectedListener extends EventListener {

	public void selectEmissionSource(EmissionSourceEvent event);
	
}
