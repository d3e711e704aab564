/*
 * Exposes CeramicaTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.ceramica.view.CeramicaTaskView;

public class CeramicaTask extends CeramicaTaskView
{
}
