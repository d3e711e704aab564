/*
 * Exposes FtorTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.ftor.view.FtorTaskView;

public class FtorTask extends FtorTaskView
{
}
