package weldalin.failure.pr387app5.dao;

import weldalin.failure.pr387app5.Pr387App5Controller;
import weldalin.map.air.request.MapControllerBean;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Stateless bean of the task: map variants, their properties and layers as in
 * MapControllerBean, exposed remotely as Pr387App5Controller.
 */
@Stateless
@Remote(Pr387App5Controller.class)
public class Pr387App5ControllerBean extends MapControllerBean implements Pr387App5Controller {

}
