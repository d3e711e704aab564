/*
 * Marker type for task controllers that import form 2-tp (air) data.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.TaskController;

public interface F2tpAirImportTask extends TaskController {

}
