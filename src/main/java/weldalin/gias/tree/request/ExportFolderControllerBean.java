/*
 * Folder entry of the export menu, registered under the ExportFolderTask name. It reports the
 * byReg flag it was built with.
 */
package weldalin.gias.tree.request;

import weldalin.common.SimpleTaskController;
import weldalin.gias.tree.ExportItemController;

public class ExportFolderControllerBean extends SimpleTaskController implements ExportItemController {

	private boolean byreg;

	public ExportFolderControllerBean(String title, String descr, boolean byReg, boolean byYear) {
		super("ExportFolderTask", title, descr, false, byYear);
		this.byreg = byReg;
	}

	@Override
	public boolean byReg() {
		return byreg;
	}

	@Override
	public int getBlock() {
		// ExportMenuDAO creates folders for rows whose BLOCK is not positive, and they report
		// block 0.
		return 0;
	}

}
