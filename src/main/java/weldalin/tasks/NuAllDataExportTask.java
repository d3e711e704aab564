package weldalin.tasks;

import weldalin.shell.NuAllDataExportView;

/**
 * Задание  для выгрузки информации
 */
public class NuAllDataExportTask extends NuAllDataExportView {
}
