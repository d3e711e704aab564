/*
 * Allows the inherited air methodics task only when a nature user is present and the program kind
 * equals 1.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;

public class AirMethodicsTask extends weldalin.ecosafe.air.methodics.view.AirMethodicsTask {
    @Override
    public boolean isAllowed() {
        // A null nature user or any other program kind denies access.
        if (getTaskShell().getNatureUser() != null && TaskParams.KIND_PROG == 1) {
            return true;
        } else {
            return false;
        }
    }
}
