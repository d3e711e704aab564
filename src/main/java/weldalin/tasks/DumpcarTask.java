/*
 * Exposes DumpcarTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.dumpcar.view.DumpcarTaskView;

public class DumpcarTask extends DumpcarTaskView
{
}
