package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentImportView;

/**
 * Расчет платы за выбросы - загрузка
 */
public class PaymentImportTask extends PaymentImportView {

}
