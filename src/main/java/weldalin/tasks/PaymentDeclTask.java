package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentTaskView;

/**
 * Декларация о плате: раздел 1, выбросы стационарными объектами
 */
public class PaymentDeclTask extends PaymentTaskView {

}
