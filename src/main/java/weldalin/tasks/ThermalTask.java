package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png_indirect.thermal.view.ThermalTaskView;

/**
 * Задача для расчета объема косвенных энергетических выбросов при потреблении тепловой энергии
 */
public class ThermalTask extends ThermalTaskView
{
}
