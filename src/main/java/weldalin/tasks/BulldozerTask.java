/*
 * Exposes BulldozersTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.bulldozer.view.BulldozersTaskView;

public class BulldozerTask extends BulldozersTaskView
{
}
