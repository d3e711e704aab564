/*
 * Exposes BiorecycleTOTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.biorecycleto.view.BiorecycleTOTaskView;

public class BiorecycletoTask extends BiorecycleTOTaskView
{
}
