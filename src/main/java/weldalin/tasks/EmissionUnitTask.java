/*
 * Task based on EmissionUnitTaskView whose isAllowed returns true only when the task shell's
 * nature user is non-null.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.view.EmissionUnitTaskView;

public class EmissionUnitTask extends EmissionUnitTaskView
{
    public boolean isAllowed() {
        if (getTaskShell().getNatureUser() != null) return true;
        return false;
    }
}
