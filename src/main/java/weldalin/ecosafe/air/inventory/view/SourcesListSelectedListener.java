package weldalin.ecosafe.air.inventory.view;

import weldalin.ecosafe.air.inventory.EmissionSourcesListEvent;

import java.util.EventListener;

/**
 * Listener notified when a list of emission sources is selected.
 */
public interface SourcesListSelectedListener extends EventListener {

	public void selectEmissionSourcesList(EmissionSourcesListEvent event);
	
}
