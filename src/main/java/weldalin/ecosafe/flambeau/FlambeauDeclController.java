package weldalin.ecosafe.flambeau;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.payment.PaymentDeclController;

import and.dbcomp.dao.DaoException;

public interface FlambeauDeclController extends FlambeauController{

	 /**
	 * Получить контроллер для расчета платежа
	 */
	@Override
	PaymentDeclController getPaymentController() throws ServiceLocatorException;

	/**
	 * Параметры для предприятия, используемые при расчете
	 */
	FlambeauKvParams getFlambeauParams(int month, int kf, String nuCode, int day, String regionCode) throws DaoException;

	/**
	 * Параметры для предприятия, используемые при расчете
	 */
	FlambeauKvParams getFlambeauParams(int month, int kf, String nuCode, NuSourceKey nuSource) throws DaoException;

	/**
	 * Получить данные по предприятию
	 */
	NuData getNuData(String nuCode);

}
