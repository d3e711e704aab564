/*
 * Implements OktmoController with each method returning null whatever its argument, so both list
 * lookups and all three find lookups yield no result.
 */
package weldalin.common.qualifiers.bean;

import weldalin.common.OktmoController;
import weldalin.common.qualifiers.Oktmo;

import java.util.List;

public class OktmoNControllerBean implements OktmoController {

  @Override
  public List<Oktmo> getList() {
    return null;
  }

  @Override
  public List<Oktmo> getList(String firstDigits) {
    return null;
  }

  @Override
  public Oktmo findByReg(String regCode) {
    return null;
  }

  @Override
  public Oktmo findByOkato(String okatoCode) {
    return null;
  }

  @Override
  public Oktmo find(String code) {
    return null;
  }

}
