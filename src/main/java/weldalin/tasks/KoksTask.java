/*
 * Exposes KoksTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.koks.view.KoksTaskView;

public class KoksTask extends KoksTaskView
{
}
