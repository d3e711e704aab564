/*
 * Declares the payment service that the air payment screens call, which can also be imported and
 * exported through the exchange interfaces. It covers reading payments (a list and a count from
 * the same TaskParams, one payment by id, and its pollutants), updating and removing them,
 * normative pollutant lookups per organization code as lists or maps, factor lookup, PDV and VSV
 * sums, and base percentages keyed by group type and payment type. It also hands out the
 * permission and nature user controllers and the poll DAO.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportableController;
import weldalin.common.qualifiers.NmdDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.payment.dao.PaymentPollDAO;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Map;

public interface PaymentController extends ImportableController, ExportableController {
    List<Payment> getPaymentList(TaskParams params) throws DaoException;

    int getPaymentCount(TaskParams params) throws DaoException;

    Payment getPayment(long id) throws DaoException;

    List<PaymentPollutant> getPollutants(long paymentId) throws DaoException;

    void update(Payment payment) throws DaoException;

    void remove(Payment payment) throws DaoException;

    PermissionController getPermissionController() throws ServiceLocatorException;

    /**
     * Each normative lookup comes as a pair, one overload without toAll and one taking it. Results
     * come as a list, or as a map keyed by Integer or by NormPollKey.
     */
    List<PaymentNormPollutant> getNormPollutants(int organizCode) throws DaoException;

    List<PaymentNormPollutant> getNormPollutants(int organizCode, boolean toAll) throws DaoException;

    Map<Integer, PaymentNormPollutant> getNormPollutantMap(int organizCode) throws DaoException;

    Map<Integer, PaymentNormPollutant> getNormPollutantMap(int organizCode, boolean toAll) throws DaoException;

    List<NmdDetails> getNormDocs() throws DaoException;

    Inventory getInventory(TaskParams params) throws DaoException;

    List<NormSP> getNormSPList(TaskParams params) throws DaoException;

    List<NormSP> getNormVsvList(TaskParams params) throws DaoException;

    Map<NormPollKey, PaymentNormPollutant> getNormativMap(int organizCode) throws DaoException;

    Map<NormPollKey, PaymentNormPollutant> getNormativMap(int organizCode, boolean toAll) throws DaoException;

    Factor getFactor(String factor, int naturalOb, String factorType) throws DaoException;

    int getYearPdv(String paramName);

    double getSumPdv(int tarifType, int typePayment, long objectId, TaskParams params) throws DaoException;

    double getSumPdv(String naturalSheet, int supportCode, int programNumber, long codeReg, TaskParams params) throws DaoException;

    /**
     * Argument order is typePayment then tarifType, the reverse of the matching getSumPdv
     * overload, so callers must not swap them.
     */
    double getSumVsv(int typePayment, int tarifType, long objectId, TaskParams params) throws DaoException;

    double getSumVsv(String naturalSheet, int supportCode, int programNumber, long codeReg, TaskParams params) throws DaoException;

    NatureUserController getNatureUserController() throws ServiceLocatorException;

    PaymentPollDAO getPollDao();

    /**
     * Unlike most methods here, the base-percentage getter and saver and getYearPdv declare no
     * DaoException.
     */
    double getBaseProc(String groupType, int typePayment);

    void saveBaseProc(String groupType, int typePayment, double baseProc);

    void saveExtNormCode(List<PaymentNormPollutant> normLst) throws DaoException;
}
