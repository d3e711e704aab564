/*
 * Looks up a single firebox by code or lists them all.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface FireboxController {
	Firebox find(Object code) throws DaoException;
	List<Firebox> list() throws DaoException;
}
