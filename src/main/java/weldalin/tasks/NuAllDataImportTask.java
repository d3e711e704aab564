package weldalin.tasks;

import weldalin.shell.NuAllDataImportView;

/**
 * задание для загрузки информации
 */
public class NuAllDataImportTask extends NuAllDataImportView {
}
