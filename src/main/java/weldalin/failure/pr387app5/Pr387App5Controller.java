/*
 * Declares a controller type adding nothing beyond MapController.
 */
package weldalin.failure.pr387app5;

import weldalin.map.MapController;

public interface Pr387App5Controller extends MapController {

}
