/*
 * Exposes BoilerTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.boiler.view.BoilerTaskView;

public class BoilerTask extends BoilerTaskView
{
}
