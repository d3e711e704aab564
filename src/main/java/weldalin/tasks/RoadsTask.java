/*
 * Exposes RoadsTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.roads.view.RoadsTaskView;

public class RoadsTask extends RoadsTaskView
{
}
