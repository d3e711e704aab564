package weldalin.ecosafe.natureuser;

import weldalin.common.TaskController;

/**
 * Интерфейс для задачи на экспорт данных перечня природопользователей
 */
public interface NatureUserExportTask extends TaskController
{
}
