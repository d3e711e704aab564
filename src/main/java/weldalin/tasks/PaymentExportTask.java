package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentExportView;

/**
 * Расчет платы за выбросы - выгрузка
 */
public class PaymentExportTask extends PaymentExportView {

}
