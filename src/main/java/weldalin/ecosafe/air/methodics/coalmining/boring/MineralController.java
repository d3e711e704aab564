/*
 * Declares the lookup, listing, creation, update and deletion of minerals, each of which may fail
 * with DaoException.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface MineralController {

    public Mineral find(Object pk) throws DaoException;

    public List<Mineral> list() throws DaoException;
    public Mineral createMineral() throws DaoException;
    public void update(Mineral m) throws DaoException;
    public void delete(Mineral m) throws DaoException;
}
