/*
 * Exposes DepotsTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.depot.view.DepotsTaskView;

public class DepotsTask extends DepotsTaskView
{
}
