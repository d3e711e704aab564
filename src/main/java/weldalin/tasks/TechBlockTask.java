package weldalin.tasks;

import weldalin.firesafety.techblock.view.TechBlockTaskView;

/**
 * Task entry that adds nothing to TechBlockTaskView.
 */
public class TechBlockTask extends TechBlockTaskView
{
}
