package weldalin.ecosafe.flambeau;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Map;

/**
 * Контроллер расчета платы за сжигание ПНГ.
 */
public interface FlambeauController extends Flambeau7Controller {

    /**
     * Получаем расчет по списку НП
     */
    Payment getPayment(TaskParams params, String[] nuList) throws DaoException;

    /**
     * Получаем признак Выбрано ли данное НП для расчёта в дате year, month
     */
    boolean isSelected(String nuCode, int year, int month) throws DaoException;

    /**
     * Установливаем признак Выбрано ли данное НП для расчёта в дате year, month
     */
    public void setSelected(String nuCode, int year, int month, boolean value) throws DaoException;

	/**
	 * Получаем признаки включения НП в расчёт в дате year, month
	 * @return Map<nuCode, flag>
	 */
	public Map<String, Boolean> getSelectedList(int year, int month) throws DaoException;

    /**
     * Получаем полномочия пользователя
     */
    PermissionController getPermissionController(PermissionShort permission) throws WeldalinException;

    /**
     * Получаем объемы сожженного газа
     */
    double[] getAllYieldBurn(int weekday, int periodKey, String regionCode) throws DaoException;

    /**
     * Same signature as getAllYieldBurn; the two are separate lookups.
     */
    double[] getYieldBurn(int weekday, int periodKey, String regionCode) throws DaoException;

    /**
     * Получаем список инвентаризаций
     */
    List<FlambeauInventory> getInventoryList(int month, int key, String regionCode) throws DaoException;

    /**
     * Сливаем все данные количества сожженного в платежи
     */
    void calcUnion(int weekday, int kf, String regionCode, double K1, double K2,
                   Map<NormPollKey, PaymentNormPollutant> normativCommonMap) throws DaoException;

     /**
     * Получаем коэффициенты расчета за сжигание
     */
    int[] getKf(int day) throws DaoException;

    /**
     * Возвращает логику работы со списком предприятий.
     */
    NuDataListDAO getNuListController();
    
    /**
     * Перечитать список предприятий
     */
    void reloadNuList(Payment payment);

    /**
     * Логика отбора расчитываемых предприятий
     */
    SelectController getSelectController();
}
