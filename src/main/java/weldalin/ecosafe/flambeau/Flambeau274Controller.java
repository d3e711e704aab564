/*
 * Marker type for the №274 controller; it adds nothing to FlambeauController.
 */
package weldalin.ecosafe.flambeau;

public interface Flambeau274Controller extends FlambeauController {

}
