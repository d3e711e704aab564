/*
 * Task variant that differs from TechBlockTaskController only in its task name.
 */
package weldalin.firesafety.techblock.request;

public class TechBlockSingleTaskController extends TechBlockTaskController {
	
	public String getTaskName(){
		return "TechBlockSingleTask";
	}
}
