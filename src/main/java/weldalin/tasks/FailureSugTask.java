/*
 * Allows this failure task only when the task shell reports a nature user.
 */
package weldalin.tasks;

import weldalin.ecosafe.failure.sug.view.FailureTaskView;

public class FailureSugTask extends FailureTaskView {
	
	@Override
	public boolean isAllowed() {
		if(getTaskShell().getNatureUser()!=null){
			return true;
		}
		return false;
	}

}
