package weldalin.tasks;

import weldalin.ecosafe.air.f2tp.view.F2tpOktmoTaskView;

/**
 * Таскер взаимодействия пользователя с окнами приложения при
 * запуске отчётов по ОКТМО формы 2-ТП АИР.
 */
public class F2tpOktmoTask extends F2tpOktmoTaskView
{
}
