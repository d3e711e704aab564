/*
 * Exposes TransshipTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.transship.view.TransshipTaskView;

public class TransshipTask extends TransshipTaskView
{
}
