package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentImportView;

/**
 * Загрузка XML файлов выгрузок расчета платы
 */
public class XMLLoadTask extends PaymentImportView {

}
