package weldalin.tasks;

import weldalin.firesafety.techblock.view.TechBlockSingleTaskView2;

/**
 * Task entry that adds nothing to TechBlockSingleTaskView2.
 */
public class TechBlock2SingleTask extends TechBlockSingleTaskView2
{
}
