package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentTaskView;

/**
 * Расчет платы за выбросы стационарными источниками (администрирование)
 */
public class PaymentGiasTask extends PaymentTaskView {

}
