/*
 * Exposes AnimalTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.animals.view.AnimalTaskView;

public class AnimalTask extends AnimalTaskView
{
}
