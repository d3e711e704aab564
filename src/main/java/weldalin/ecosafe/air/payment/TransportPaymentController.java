/*
 * Service contract for storing and loading transport payments and their factors, keyed by NU code,
 * region, year and period, plus fuel lookup by kind.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;
import weldalin.common.exchange.ExchangeController;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface TransportPaymentController extends ExchangeController {
    
    Factor getFactor(String nuCode, int year, String region) throws DaoException;

    void setFactor(String nuCode, int year, String region, Factor factor) throws DaoException;

    long update(TransportPayment tPayment) throws DaoException;

    void remove(TransportPayment tPayment) throws DaoException;

    TransportPayment getPayment(String nuCode, String region, int year, int period)
            throws DaoException;

    /**
     * Selects payments from the task parameters rather than from an explicit key.
     */
    List<TransportPayment> getPaymentList(TaskParams taskParams) throws DaoException;
    
    List<Fuel> getFuels(int fuelKind) throws DaoException;
}
