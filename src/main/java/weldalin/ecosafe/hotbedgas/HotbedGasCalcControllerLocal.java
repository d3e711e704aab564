/*
 * Local-view marker of HotbedGasCalcController, adding no operations.
 */
package weldalin.ecosafe.hotbedgas;

public interface HotbedGasCalcControllerLocal extends HotbedGasCalcController {

}
