package weldalin.tasks;

import weldalin.firesafety.prilk.view.Gost047p_12SingleTaskView;

/**
 * Task entry that adds nothing to Gost047p_12SingleTaskView.
 */
public class Gost047p_12SingleTask extends Gost047p_12SingleTaskView
{
}
