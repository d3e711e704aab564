/*
 * Extends Payment173Controller with a payment list narrowed by subsystem and a SelectController.
 * The SelectController can be read back, or loaded from TaskParams or from an explicit program
 * kind, schedule type, year and document. It also adds a permission version setter.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface PaymentDeclController extends Payment173Controller {

    public List<Payment> getPaymentList(TaskParams taskParams, int subsystem) throws DaoException;

    public SelectController getSelectController();

    public SelectController loadSelectController(TaskParams taskParams, boolean toPrivilege);

    public SelectController loadSelectController(int kindProg, int typeSchedule, String year, String document, boolean toPrivilege);

    public void setPermissionVersion(int version);


}
