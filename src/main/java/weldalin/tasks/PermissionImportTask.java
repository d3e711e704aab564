package weldalin.tasks;

import weldalin.ecosafe.air.permission.view.PermissionImportView;

/**
 * Разрешение на выбросы - загрузка
 */
public class PermissionImportTask extends PermissionImportView {
}
