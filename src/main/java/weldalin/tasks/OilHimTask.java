/*
 * Exposes OilHimTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.oilhim.view.OilHimTaskView;

public class OilHimTask extends OilHimTaskView
{
}
