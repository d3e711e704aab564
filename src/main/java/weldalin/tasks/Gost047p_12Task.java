package weldalin.tasks;

import weldalin.firesafety.prilk.view.Gost047kTaskView;

/**
 * Task entry that adds nothing to Gost047kTaskView.
 */
public class Gost047p_12Task extends Gost047kTaskView
{
}
