/*
 * Exposes DumpFireRipsTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.dumpfire.view.DumpFireRipsTaskView;

public class DumpFireRipsTask extends DumpFireRipsTaskView
{
}
