/*
 * Declares the service operations for HotbedGasSvod data: sub-tasks, the full methodic map,
 * loading by nature-user code, year and region or into a given instance, a boolean check for the
 * same key, and import with progress.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.TaskController;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportableController;
import weldalin.common.exchange.Importer;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.natureuser.ISelectDataController;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import java.util.List;
import java.util.Map;

public interface HotbedGasSvodController extends NatureUserDependence, ExportableController, ImportableController,
        ISelectDataController
{

  public abstract List<TaskController> getSubTasks();

  public abstract HotbedGasSvod loadHotbedGasSvod(String nuCode, int year, String region);

  public abstract boolean checkHotbedGasSvod(String nuCode, int year, String region);

  public abstract void loadHotbedGasSvod(HotbedGasSvod hotbedGasSvod);

  public abstract Map<Integer, TaskController> getFullMetList();

  public abstract void importData(Importer imp, ProgressListener progress)
          throws ImportException;

}
