/*
 * Registration variant of the permission task, allowed only when TaskParams.KIND_PROG equals 2.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.permission.view.PermissionTaskView;

/**
 * Разрешение на выбросы (регистрация)
 */
public class PermissionRegTask extends PermissionTaskView {
    public boolean isAllowed() {
        if(TaskParams.KIND_PROG==2) return true;
        return false;
    }
}
