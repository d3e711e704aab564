package weldalin.ecosafe.flambeau.reportXML;

import weldalin.common.NatureUser;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauPayment;

import java.util.List;

import reportXML.ReportXML;
import reportXML.ReportXMLException;

/**
 * XML для отчетов
 *
 */
public abstract class AbstractFlamXML extends ReportXML {
	
	/** Формирование контейнера Информация */
	public abstract String getInfoXML(NatureUser user, List<Payment> emssList, FlambeauPayment payment, FlambeauDeclController declController) throws ReportXMLException;

	/** Формирование контейнера Перечень выбросов загрязняющих веществ */
	public abstract String getPermPollXML(NatureUser user, List<Payment> emssList, FlambeauPayment payment, FlambeauController controller) throws ReportXMLException;
	
	/** Формирование контейнера Перечень источников выбросов */
	public abstract String getEmissObjXML(NatureUser user, List<Payment> emssList, FlambeauPayment payment, FlambeauController controller, boolean isExempt) throws ReportXMLException;

}
