/*
 * Subclass of TomPDVImportView that adds no members and inherits everything unchanged.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.pdv.view.TomPDVImportView;

public class TomPDVImportTask extends TomPDVImportView
{
}
