/*
 * Gives access to the EmissionSource that an implementing view belongs to.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.ecosafe.air.inventory.EmissionSource;

public interface EmissionSourceChild {

	EmissionSource getSource();

}
