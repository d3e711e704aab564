package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentTaskView;

/**
 * Расчет платы за выбросы стационарными источниками при любом виде программы
 */
public class PaymentSrcTask extends PaymentTaskView {

}
