/*
 * Adapts the generic CalcDAO to banking-fire calculations by overriding its protected hooks, which
 * build the calculation object and its handler and supply the kind code. It also exposes find
 * typed for BankingFireController.
 */
package weldalin.firesafety.reservbanking.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.request.CalcDAO;
import weldalin.firesafety.reserv.dao.CalcReservHandler;
import weldalin.firesafety.reservbanking.BankingFireCalc;
import weldalin.firesafety.reservbanking.BankingFireController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class BankingFireDAO extends CalcDAO implements BankingFireController {

    @Override
    protected BankingFireCalc createCalc(long id, String title) throws SQLException {
        return new BankingFireCalc(id, title);
    }

    @Override
    protected CalcHandler createHandler(CalcHead calc) {
        // The cast holds only for heads built by createCalc; any other CalcHead type throws
        // ClassCastException.
        return new CalcReservHandler((BankingFireCalc) calc);
    }

    @Override
    protected int getKind() {
        // Fixed kind code that identifies this calculation type to the base DAO.
        return 2105;
    }

    @Override
    public BankingFireCalc find(String nuCode, long id) throws DaoException {
        // Narrows the base result to BankingFireCalc; a null result passes the cast unchanged.
        return (BankingFireCalc) super.find(nuCode, id);
    }
}
