/*
 * Local variant of PollutantsController that adds no methods.
 */
package weldalin.ecosafe.air.qualifiers;

public interface PollutantsControllerLocal extends PollutantsController {

}
