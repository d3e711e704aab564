/*
 * Same task as its parent, with the same access check and service, but registered under the name
 * PumpingTask.
 */
package weldalin.firesafety.pumping.request;

public class PumpingTaskController extends PumpingSingleTaskController {

	public PumpingTaskController() {
		super();
	}

	
	public String getTaskName() {
		return "PumpingTask";
	}

}
