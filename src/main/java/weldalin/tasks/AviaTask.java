/*
 * Exposes AviaTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.avia.view.AviaTaskView;

public class AviaTask extends AviaTaskView
{

}
