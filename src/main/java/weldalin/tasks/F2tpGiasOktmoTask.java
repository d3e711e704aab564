package weldalin.tasks;

import weldalin.ecosafe.air.f2tp.view.F2tpOktmoTaskView;

/**
 * Таскер взаимодействия пользователя с окнами приложения при
 * запуске отчётов по ОКТМО формы 2-ТП АИР УГ.
 */
public class F2tpGiasOktmoTask extends F2tpOktmoTaskView
{
}
