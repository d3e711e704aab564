package weldalin.ecosafe.hotbedgas;

/**
 * Local-view marker of HotbedGasSvodController, adding no operations.
 */
public interface HotbedGasSvodControllerLocal extends
    HotbedGasSvodController {

}
