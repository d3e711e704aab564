package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.Payment173TaskView;

/**
 * Расчет платы по пр.173 (администрирование)
 */
public class Payment173GiasTask extends Payment173TaskView {

}
