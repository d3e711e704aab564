package weldalin.ecosafe.air.f2tp;

import weldalin.common.TaskController;

// пустой интерфейс-маркер задачи импорта

public interface F2tpRusImportTask extends TaskController {

}
