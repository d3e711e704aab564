/*
 * Exposes WasteWaterTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.wastewater.view.WasteWaterTaskView;

public class WasteWaterTask extends WasteWaterTaskView
{
}
