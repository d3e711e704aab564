package weldalin.tasks;

import weldalin.ecosafe.meteochar.view.MeteoCharTaskView;

/**
 * Exposes the characterization task view under the weldalin.tasks package with no added behaviour.
 */
public class MeteoCharTask extends MeteoCharTaskView
{
}
