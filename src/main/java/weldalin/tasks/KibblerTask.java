/*
 * Exposes KibblerTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.kibbler.view.KibblerTaskView;

public class KibblerTask extends KibblerTaskView
{
}
