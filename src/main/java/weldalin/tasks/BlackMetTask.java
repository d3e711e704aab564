/*
 * Exposes BlackMetTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.blackmet.view.BlackMetTaskView;

public class BlackMetTask extends BlackMetTaskView
{
}
