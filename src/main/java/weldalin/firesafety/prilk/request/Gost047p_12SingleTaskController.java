/*
 * Same Annex P task as its parent, registered under a separate task name.
 */
package weldalin.firesafety.prilk.request;

public class Gost047p_12SingleTaskController extends Gost047p_12TaskController {

	@Override
	public String getTaskName() {
		return "Gost047p_12SingleTask";
	}
	

}
