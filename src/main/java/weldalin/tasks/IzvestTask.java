/*
 * Exposes IzvestTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.izvest.view.IzvestTaskView;

public class IzvestTask extends IzvestTaskView
{
}
