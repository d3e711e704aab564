/*
 * Same task as Gost047kTaskController, registered under a separate task name.
 */
package weldalin.firesafety.prilk.request;

public class Gost047kSingleTaskController extends Gost047kTaskController {

    @Override
    public String getTaskName() {
        return "Gost047kSingleTask";
    }
	
}
