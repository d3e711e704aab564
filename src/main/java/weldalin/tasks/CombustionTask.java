/*
 * Exposes CombustionTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.combustion.view.CombustionTaskView;

public class CombustionTask extends CombustionTaskView
{
}
