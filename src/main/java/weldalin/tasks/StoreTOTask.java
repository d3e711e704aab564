/*
 * Exposes StoreTOTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.storeTO.view.StoreTOTaskView;

public class StoreTOTask extends StoreTOTaskView
{

}
