/*
 * Exposes TransporterTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.coalmining.transporter.view.TransporterTaskView;

public class TransporterTask extends TransporterTaskView
{
}
