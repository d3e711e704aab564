/*
 * Exposes RailroadTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.railroad.view.RailroadTaskView;

public class RailroadTask extends RailroadTaskView
{
}
