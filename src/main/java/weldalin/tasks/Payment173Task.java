package weldalin.tasks;

import weldalin.ecosafe.air.payment.view.Payment173TaskView;

/**
 * Расчет платы за выбросы стационарными источниками (пр.173, квартал)
 */
public class Payment173Task extends Payment173TaskView {

}
