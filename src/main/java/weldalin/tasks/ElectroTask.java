/*
 * Exposes ElectroTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png_indirect.electro.view.ElectroTaskView;

public class ElectroTask extends ElectroTaskView
{
}
