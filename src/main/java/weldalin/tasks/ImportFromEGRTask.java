/*
 * An empty subclass; all of its behaviour comes from ImportFromEGRView.
 */
package weldalin.tasks;

import weldalin.common.view.ImportFromEGRView;

public class ImportFromEGRTask extends ImportFromEGRView {
}
