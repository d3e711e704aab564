package weldalin.tasks;

import weldalin.firesafety.techblock.view.TechBlockSingleTaskView2a;

/**
 * Task entry that adds nothing to TechBlockSingleTaskView2a.
 */
public class TechBlock2aSingleTask extends TechBlockSingleTaskView2a
{
}
