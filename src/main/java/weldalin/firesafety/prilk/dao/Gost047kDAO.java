/*
 * Binds the generic CalcDAO storage to this calculation type. It creates Gost047kCalc heads,
 * parses their XML with CalcTempHandler and narrows find to Gost047kCalc.
 */
package weldalin.firesafety.prilk.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.prilk.Gost047kCalc;
import weldalin.firesafety.prilk.Gost047kController;
import weldalin.firesafety.request.CalcDAO;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class Gost047kDAO extends CalcDAO implements Gost047kController {

    @Override
    protected CalcHead createCalc(long projectId, String name) throws SQLException {
        return new Gost047kCalc(projectId, name);
    }

    @Override
    protected CalcHandler createHandler(CalcHead calc) {
        // The cast assumes CalcDAO passes in a head made by createCalc above.
        return new CalcTempHandler((Gost047kCalc)calc);
    }

    @Override
    protected int getKind() {
        return 10;
    }

    @Override
    public Gost047kCalc find(String objCode, long calcId) throws DaoException {
        // The cast throws ClassCastException if the base find returns any other CalcHead subtype.
        return (Gost047kCalc)super.find(objCode, calcId);
    }
    
}
