/*
 * Package header registering the "HotbedGas" kind with its display caption.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.exchange.DataPackageHeader;

public class HotbedGasPackageHeader extends DataPackageHeader {

  public HotbedGasPackageHeader() {
    super("HotbedGas","Парниковые газы");
  }

}
