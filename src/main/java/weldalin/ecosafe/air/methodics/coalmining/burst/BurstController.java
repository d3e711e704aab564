/*
 * Data-access contract for the burst methodics: lists burst kinds and supplies the controller that
 * looks them up and edits them.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface BurstController extends IMethodicsDAO {
    public List<BurstKind> getBurstKindList() throws DaoException;

    public BurstKindController getBurstKindController();
}
