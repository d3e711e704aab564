/*
 * Exposes TransportTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.transport.view.TransportTaskView;

public class TransportTask extends TransportTaskView
{
}
