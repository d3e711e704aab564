/*
 * Flare inventory controller for the R2 interface, adding nothing to its parent.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.ecosafe.flambeau.FlambeauR2Controller;

public class FInventoryR2ControllerBean extends FInventoryControllerBean implements FlambeauR2Controller {
   
   
}
