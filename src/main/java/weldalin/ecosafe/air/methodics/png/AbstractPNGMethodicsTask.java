/*
 * Base for PNG methodics tasks; each subclass must supply a controller object and the int list of
 * gases it works with.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;

public abstract class AbstractPNGMethodicsTask extends AbstractMethodicsTask {

  public abstract Object getController() throws WeldalinException;

  public abstract int[] getGasList();
}
