/*
 * Exposes CementTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.cement.view.CementTaskView;

public class CementTask extends CementTaskView
{
}
