/*
 * Same service and licence check as the single task, under another task name.
 */
package weldalin.firesafety.reserv.request;

public class ReservFireTaskController extends ReservFireSingleTaskController {
	
	public String getTaskName() {
		return "ReservFireTask";
	}
}
