/*
 * Export task controller type whose BASE_NAME constant equals this package's name.
 */
package weldalin.ecosafe.exports;

import weldalin.common.TaskController;

public interface ExportGiasController extends TaskController {
	public static final String BASE_NAME = "weldalin.ecosafe.exports";
}
