/*
 * Same task as Gost047lTaskController, reporting only a different task name.
 */
package weldalin.firesafety.prill.request;

public class Gost047lSingleTaskController extends Gost047lTaskController {

    public String getTaskName() {
        return "Gost047lSingleTask";
    }

}
