/*
 * Service contract for the №7 gas-burning payment, layered on inventory, export and import.
 * Emission sources, enterprise parameters and burned-gas volumes are fetched by month, coefficient
 * and region; payments are read, updated and removed; and normative pollutant rates come back
 * either as lists or as maps keyed by NormPollKey.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportableController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.flambeau.dao.BaseProcDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Map;

public interface Flambeau7Controller extends InventoryController, ExportableController, ImportableController {

    /**
     * Получаем список ЭИ для НП
     */
    List<EmissionSource> getEmissionSources(int month, String regionCode) throws DaoException;

    /**
     * Параметры для предприятия, используемые при расчете
     */
    FlambeauKvParams getFlambeauParams(int month, int kf, String nuCode, int day) throws DaoException;

    /**
     * Returns the payment selected by the task parameters.
     */
    Payment getPayment(TaskParams params) throws DaoException;

	/**
	 * Switches the controller between one enterprise and several.
	 */
	void setSingleNu(boolean single);

    /**
     * Удаляем платеж
     */
    void removePayment(Payment payment) throws DaoException;

    /**
     * Flambeau7Payment.recalc looks norms up in this map by a NormPollKey built from pollutant
     * code and number. When a key is absent, both of that pollutant's sums are set to zero.
     */
    Map<NormPollKey, PaymentNormPollutant> getNormativMap(int rateKind) throws DaoException;

    /**
     * The flag chooses between limit norms and ordinary ones for the same rate kind.
     */
    Map<NormPollKey, PaymentNormPollutant> getNormativMap(int rateKind, boolean limitMap) throws DaoException;

    /**
     * Gives the same norms as a list rather than a map.
     */
    public List<PaymentNormPollutant> getNormPollutants(int rate) throws DaoException;
    public List<PaymentNormPollutant> getNormPollutants(int rate, boolean limit) throws DaoException;

    /**
     * Can throw ServiceLocatorException, so the payment controller is obtained through the service
     * locator.
     */
    PaymentController getPaymentController() throws ServiceLocatorException;

    Inventory getInventory(TaskParams params) throws DaoException;

    void update(Payment payment) throws DaoException;
    /**
     * Объемы сжигаемого газа по предприятиям
     * @param disabledNu - true - с учетом отключенных
     */
    List<NuSumData> getSumDataList(int month, int kf, String regionCode, boolean disabledNu) throws DaoException;

    /**
     * Gives direct access to the data-access object behind the calculation.
     */
    BaseProcDAO getBaseDAO();
}
