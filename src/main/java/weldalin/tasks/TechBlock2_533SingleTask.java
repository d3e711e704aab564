package weldalin.tasks;

import weldalin.firesafety.techblock.view.TechBlockSingleTaskView2_533;

/**
 * Task entry that adds nothing to TechBlockSingleTaskView2_533.
 */
public class TechBlock2_533SingleTask extends TechBlockSingleTaskView2_533
{
}
