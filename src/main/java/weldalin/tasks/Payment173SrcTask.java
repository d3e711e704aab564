package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.Payment173TaskView;

/**
 * Расчет платы по пр.173 при любом виде программы
 */
public class Payment173SrcTask extends Payment173TaskView {

}
