/*
 * Uses the same access rules and service as the single-task controller, but registers under
 * another task name.
 */
package weldalin.firesafety.gasdevice.request;

public class GasdeviceTaskController extends GasdeviceSingleTaskController {
	@Override
	public String getTaskName() {
		return "GasdeviceTask";
	}
}
