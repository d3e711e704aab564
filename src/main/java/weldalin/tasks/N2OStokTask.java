/*
 * Exposes N2OStokTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.N2Ostok.view.N2OStokTaskView;

public class N2OStokTask extends N2OStokTaskView
{
}
