/*
 * Exposes AllumTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.allum.view.AllumTaskView;

public class AllumTask extends AllumTaskView
{
}
