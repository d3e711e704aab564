/*
 * Exposes OilRefTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.oilref.view.OilRefTaskView;

public class OilRefTask extends OilRefTaskView
{
}
