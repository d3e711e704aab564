/*
 * Adds to the payment controller a lookup of the NS normative list for given task parameters,
 * which can fail with DaoException.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.NormSP4;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface Payment173Controller extends PaymentController {

    /**
     * Список нормативов НС
     */
    public List<NormSP4> getNormSP4List(TaskParams params) throws DaoException;

}
