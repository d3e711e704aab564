package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentTaskView;

/**
 * Расчет платы за выбросы стационарными источниками (пр.650, год)
 */
public class PaymentTask extends PaymentTaskView {

}
