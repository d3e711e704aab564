/*
 * Exposes BoringTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.boring.view.BoringTaskView;

public class BoringTask extends BoringTaskView
{
}
