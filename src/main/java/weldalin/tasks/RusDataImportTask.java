/*
 * Import task that reuses NuAllDataImportView without changes of its own.
 */
package weldalin.tasks;

import weldalin.shell.NuAllDataImportView;

public class RusDataImportTask extends NuAllDataImportView {
}
