/*
 * Data-access contract for burst kinds: lookup by code, listing, creation, update and deletion,
 * each able to fail with DaoException. BurstParser resolves stored codes through find.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface BurstKindController {
    public BurstKind find(Object code) throws DaoException;

    public List<BurstKind> list() throws DaoException;

    public BurstKind createBurstKind() throws DaoException ;

    public void delete(BurstKind burstKind) throws DaoException ;

    public void update(BurstKind burstKind) throws DaoException;

}
