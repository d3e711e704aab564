package weldalin.tasks;

import weldalin.firesafety.pumping.view.PumpingSingleTaskView;

/**
 * Task entry that adds nothing to PumpingSingleTaskView.
 */
public class PumpingSingleTask extends PumpingSingleTaskView
{
}
