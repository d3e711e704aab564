package weldalin.tasks;

import weldalin.firesafety.techblock.view.TechBlockTaskView2;

/**
 * Task entry that adds nothing to TechBlockTaskView2.
 */
public class TechBlock2Task extends TechBlockTaskView2
{
}
