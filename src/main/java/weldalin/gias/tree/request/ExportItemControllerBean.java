/*
 * Leaf entry of the export menu, registered under the ExportItemTask name. It uses its title as
 * its description and returns the block and byReg flag given at construction.
 */
package weldalin.gias.tree.request;

import weldalin.common.SimpleTaskController;
import weldalin.gias.tree.ExportItemController;

public class ExportItemControllerBean extends SimpleTaskController implements ExportItemController {

	private boolean byreg;
	private int block;

	public ExportItemControllerBean(String title, int block, boolean byReg, boolean byYear) {
		super("ExportItemTask", title, title, false, byYear);
		this.block = block;
		this.byreg = byReg;
	}

	@Override
	public int getBlock() {
		return block;
	}

	@Override
	public boolean byReg() {
		return byreg;
	}

}
