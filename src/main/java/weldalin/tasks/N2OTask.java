/*
 * Exposes N2OTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.N2O.view.N2OTaskView;

public class N2OTask extends N2OTaskView
{
}
