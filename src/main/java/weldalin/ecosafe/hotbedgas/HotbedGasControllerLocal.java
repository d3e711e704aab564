/*
 * Local-view marker of HotbedGasController, adding no operations.
 */
package weldalin.ecosafe.hotbedgas;

public interface HotbedGasControllerLocal extends HotbedGasController {

}
