/*
 * Same task as Gost047r_12TaskController, reporting only a different task name.
 */
package weldalin.firesafety.prill.request;

public class Gost047r_12SingleTaskController extends Gost047r_12TaskController {

    public String getTaskName() {
        return "Gost047r_12SingleTask";
    }

}
