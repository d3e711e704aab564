package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.PaymentR1TaskView;

/**
 * Раздел 1 расчета платы по пр.173 (квартал)
 */
public class PaymentR1Task extends PaymentR1TaskView {

}
