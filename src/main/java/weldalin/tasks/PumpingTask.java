package weldalin.tasks;

import weldalin.firesafety.pumping.view.PumpingTaskView;

/**
 * Task entry that adds nothing to PumpingTaskView.
 */
public class PumpingTask extends PumpingTaskView
{
}
