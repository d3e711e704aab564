/*
 * Exposes ExcavatorTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.excavator.view.ExcavatorTaskView;

public class ExcavatorTask extends ExcavatorTaskView
{
}
