/*
 * A task controller whose kind check passes only when TaskParams.KIND_PROG is 2.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.TaskParams;

public class NormSPGiasTaskController extends NormSPTaskController {
	@Override
	protected	boolean checkKindProg()
	{
		if(TaskParams.KIND_PROG == 2) return true;
		return false;
	}
}
