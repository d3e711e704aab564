/*
 * Task based on EmissionSourcePollutantTaskView whose isAllowed returns true only when the task
 * shell has a non-null nature user.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.view.EmissionSourcePollutantTaskView;

public class EmissionSourcePollutantTask extends EmissionSourcePollutantTaskView
{
    public boolean isAllowed() {
        if (getTaskShell().getNatureUser() != null) return true;
        return false;
    }
}
