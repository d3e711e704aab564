/*
 * Declares the service operations for HotbedGasCalc data: fetching sub-tasks and the full methodic
 * map keyed by Integer, loading a calculation by nature-user code, year and region or into a given
 * instance, and importing with progress reporting, on top of nature-user dependence, export,
 * import and data-selection contracts.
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

public interface HotbedGasCalcController extends NatureUserDependence,
    ExportableController, ImportableController, ISelectDataController {

  public abstract List<TaskController> getSubTasks();

  public abstract HotbedGasCalc loadHotbedGasCalc(String nuCode, int year,
      String region);

  public abstract void loadHotbedGasCalc(HotbedGasCalc hotbedGasCalc);

  public abstract Map<Integer, TaskController> getFullMetList();

  public abstract void importData(Importer imp, ProgressListener progress)
      throws ImportException;

}
