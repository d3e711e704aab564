/*
 * Permits this ond86 failure task only when its task shell reports a non-null nature user.
 */
package weldalin.tasks;

import weldalin.failure.ond86.FailureOnd86TaskView;

public class FailureOnd86Task extends FailureOnd86TaskView {
    public boolean isAllowed() {
        if(getTaskShell().getNatureUser() != null){
            return true;
        }
        return false;
    }
}
