/*
 * Exposes DumpsTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.dump.view.DumpsTaskView;

public class DumpsTask extends DumpsTaskView
{

}
