/*
 * Exposes FugOutTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.fugout.view.FugOutTaskView;

public class FugOutTask extends FugOutTaskView
{

}
