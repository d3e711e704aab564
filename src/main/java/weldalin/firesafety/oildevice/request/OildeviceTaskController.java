/*
 * Same controller under the task name OildeviceTask instead of OildeviceSingleTask.
 */
package weldalin.firesafety.oildevice.request;

public class OildeviceTaskController extends OildeviceSingleTaskController {

	@Override
	public String getTaskName() {
		return "OildeviceTask";
	}

}
