package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.permission.view.PermissionTaskView;

/**
 * Разрешение на выбросы загрязняющих веществ в атмосферный воздух
 */
public class PermissionTask extends PermissionTaskView {
    public boolean isAllowed() {
        // Shown only when the program kind is 1.
        if(TaskParams.KIND_PROG==1) return true;
        return false;
    }
}
