/*
 * Controller contract whose find narrows the inherited lookup to return a ReservFireCalc.
 */
package weldalin.firesafety.reserv;

import weldalin.ecosafe.failure.CalcController;

import and.dbcomp.dao.DaoException;

/**
 * Протокол контроллера.
 */
public interface ReservFireController extends CalcController {
    /**
     * Covariant return lets callers use the result without casting.
     */
    @Override
    public ReservFireCalc find(String format, long id) throws DaoException;
}
