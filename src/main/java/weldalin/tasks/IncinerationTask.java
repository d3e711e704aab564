/*
 * Exposes IncinerationTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.incineration.view.IncinerationTaskView;

public class IncinerationTask extends IncinerationTaskView
{
}
