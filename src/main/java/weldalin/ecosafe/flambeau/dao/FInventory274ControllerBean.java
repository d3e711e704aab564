/*
 * Adds no members; it inherits everything from FInventoryControllerBean and serves as a
 * FlambeauR2Controller.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.ecosafe.flambeau.FlambeauR2Controller;

public class FInventory274ControllerBean extends FInventoryControllerBean implements FlambeauR2Controller {
}
