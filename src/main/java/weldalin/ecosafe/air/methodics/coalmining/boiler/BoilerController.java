/*
 * Gives access to the boiler reference data: firebox and coal lists, plus the controllers that
 * look up and edit coals, simplified coals and fireboxes.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface BoilerController extends IMethodicsDAO {
	List<Firebox> fireBoxList() throws DaoException;	
	List<Coal> coalList() throws DaoException;
	CoalController getCoalController();
	CoalSimpController getCoalSimpController();
	FireboxController getFireboxController();
}
