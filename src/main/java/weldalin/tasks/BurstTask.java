/*
 * Exposes BurstTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.burst.view.BurstTaskView;

public class BurstTask extends BurstTaskView
{
}
