/*
 * Task variant that differs from TechBlock2TaskController only in its task name.
 */
package weldalin.firesafety.techblock.request;

public class TechBlock2aSingleTaskController extends TechBlock2TaskController {
	
	public String getTaskName(){
		return "TechBlock2aSingleTask";
	}
}
