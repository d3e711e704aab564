/*
 * Allows the Pr387App5 task view only when getNatureUser returns a non-null user.
 */
package weldalin.tasks;

import weldalin.failure.pr387app5.Pr387App5TaskView;

public class Pr387App5Task extends Pr387App5TaskView{

	@Override
	public boolean isAllowed() {
		if(getTaskShell().getNatureUser()!=null){
			return true;
		}
		return false;
	}
	
	
}
