/*
 * Serves one calculation kind through the CalcDAO base, supplying the Gost047lCalc head and the
 * Gost047lHandler that reads its XML. It also serves the two probability lists of
 * Gost047lController by passing each call to a table DAO. Each table DAO is created on first use
 * and kept for the life of this object.
 */
package weldalin.firesafety.prill.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.prill.FireProbability;
import weldalin.firesafety.prill.Gost047lCalc;
import weldalin.firesafety.prill.Gost047lController;
import weldalin.firesafety.prill.TaskProbability;
import weldalin.firesafety.request.CalcDAO;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;
import java.util.List;

public class Gost047lDAO extends CalcDAO implements Gost047lController {

    private FireProbabilityDAO fireProbabilityDAO;
    private TaskProbabilityDAO taskProbabilityDAO;

    @Override
    protected CalcHead createCalc(long id, String title) throws SQLException {
        return new Gost047lCalc(id, title);
    }

    @Override
    protected CalcHandler createHandler(CalcHead calc) {
        return new Gost047lHandler(calc);
    }

    @Override
    protected int getKind() {
        return 11;
    }

    @Override
    public List<FireProbability> getFirePList() throws DaoException {
        // The first read may also write, because getList seeds an empty table from its script and
        // commits.
        return getFireProbabilityDAO().getList();
    }

    @Override
    public void setFirePList(List<FireProbability> list) throws DaoException {
        // All existing rows are replaced, not merged; the list order decides the new ids.
        getFireProbabilityDAO().setList(list);
    }

    @Override
    public List<TaskProbability> getTaskPList() throws DaoException {
        return getTaskProbabilityDAO().getList();
    }

    @Override
    public void setTaskPList(List<TaskProbability> list) throws DaoException {
        getTaskProbabilityDAO().setList(list);
    }

    private FireProbabilityDAO getFireProbabilityDAO() {
        // Created only on the first call; later calls reuse the same instance.
        if (fireProbabilityDAO == null) {
            fireProbabilityDAO = new FireProbabilityDAO();
        }
        return fireProbabilityDAO;
    }

    private TaskProbabilityDAO getTaskProbabilityDAO() {
        if (taskProbabilityDAO == null) {
            taskProbabilityDAO = new TaskProbabilityDAO();
        }
        return taskProbabilityDAO;
    }

}
