/*
 * Exposes FerroTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.ferro.view.FerroTaskView;

public class FerroTask extends FerroTaskView
{
}
