/*
 * Local EJB view of F2tpController, adding no methods of its own.
 */
package weldalin.ecosafe.air.f2tp;

import javax.ejb.Local;

@Local
public interface F2tpControllerLocal extends F2tpController {

}
