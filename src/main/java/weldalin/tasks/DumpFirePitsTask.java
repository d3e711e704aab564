/*
 * Exposes DumpFirePitsTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.dumpfire.view.DumpFirePitsTaskView;

public class DumpFirePitsTask extends DumpFirePitsTaskView
{
}
