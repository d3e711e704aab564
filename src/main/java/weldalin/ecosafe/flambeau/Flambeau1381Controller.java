/*
 * Marker type for the №1381 controller; it adds nothing to FlambeauController.
 */
package weldalin.ecosafe.flambeau;

public interface Flambeau1381Controller extends FlambeauController {
}
