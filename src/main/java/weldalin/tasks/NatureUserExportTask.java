/*
 * An empty subclass; all of its behaviour comes from NatureUserExportView.
 */
package weldalin.tasks;

import weldalin.ecosafe.natureuser.client.view.NatureUserExportView;

public class NatureUserExportTask extends NatureUserExportView
{
}
