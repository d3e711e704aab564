package weldalin.tasks;

import weldalin.ecosafe.flambeau.view.PaymentDeclTaskView;

/**
 * Декларация о плате: разделы 1.1, 1.2, выбросы факельными установками
 */
public class PaymentPNGDeclTask extends PaymentDeclTaskView {

}
