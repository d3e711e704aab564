/*
 * Exposes FakelTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.fakel.view.FakelTaskView;

public class FakelTask extends FakelTaskView
{
}
