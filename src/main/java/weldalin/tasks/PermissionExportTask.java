package weldalin.tasks;

import weldalin.ecosafe.air.permission.view.PermissionExportView;

/**
 * Разрешение на выбросы - выгрузка
 */
public class PermissionExportTask extends PermissionExportView {
}
