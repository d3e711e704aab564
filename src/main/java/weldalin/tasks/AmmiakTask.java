/*
 * Exposes AmmiakTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.ammiak.view.AmmiakTaskView;

public class AmmiakTask  extends AmmiakTaskView
{
}
