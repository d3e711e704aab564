/*
 * Stateless session bean exposing SecurityControllerBean's behaviour through the remote
 * weldalin.common.SecurityController interface.
 */
package weldalin.security;

import weldalin.gias.tree.request.SecurityControllerBean;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(weldalin.common.SecurityController.class)
public final class SecurityController extends SecurityControllerBean {  
}
