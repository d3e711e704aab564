/*
 * Allows the air methodics task only when a nature user exists and the program kind equals 2.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.methodics.view.AirMethodicsTask;

public class AirGiasMethodicsTask extends AirMethodicsTask
{

    @Override
    public boolean isAllowed()
    {
        return getTaskShell().getNatureUser() != null && 2 == TaskParams.KIND_PROG;
    }
}
