package weldalin.tasks;

import weldalin.firesafety.prill.view.Gost047r_12SingleTaskView;

/**
 * Task entry that adds nothing to Gost047r_12SingleTaskView.
 */
public class Gost047r_12SingleTask extends Gost047r_12SingleTaskView
{
}
