/*
 * Controller contract for export items, adding a by-region flag and a block number.
 */
package weldalin.gias.tree;

import weldalin.common.TaskController;

public interface ExportItemController extends TaskController {

	boolean byReg();

	int getBlock();

}
