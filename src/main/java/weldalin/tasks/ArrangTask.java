/*
 * Task based on ArrangTaskView whose isAllowed returns true only when
 * getTaskShell().getNatureUser() is non-null.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.view.ArrangTaskView;

public class ArrangTask extends ArrangTaskView
{
    public boolean isAllowed() {
        if (getTaskShell().getNatureUser() != null) return true;
        return false;
    }
}
