package weldalin.failure.pr387app5.dao;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Stateless bean with no methods, exposed remotely under its own class.
 */
@Stateless
@Remote(Pr387App5ControllerBean.class)
public class Pr387App5ControllerBean {

}
