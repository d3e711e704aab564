package weldalin.tasks;

import weldalin.firesafety.techblock.view.TechBlockSingleTaskView;

/**
 * Task entry that adds nothing to TechBlockSingleTaskView.
 */
public class TechBlockSingleTask extends TechBlockSingleTaskView
{
}
