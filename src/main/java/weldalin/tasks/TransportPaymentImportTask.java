package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.TransportPaymentImportView;

/**
 * Расчет платы за выбросы передвижными источниками - загрузка
 */
public class TransportPaymentImportTask extends TransportPaymentImportView {

}
