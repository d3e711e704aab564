/*
 * Exposes PortageTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.portage.view.PortageTaskView;

public class PortageTask extends PortageTaskView
{
}
