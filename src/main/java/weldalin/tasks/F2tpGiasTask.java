package weldalin.tasks;

import weldalin.ecosafe.air.f2tp.view.F2tpTaskView;

/**
 * Таскер взаимодействия пользователя с окнами приложения при
 * запуске действий с формой 2-ТП АИР УГ.
 */
public class F2tpGiasTask extends F2tpTaskView
{
}
