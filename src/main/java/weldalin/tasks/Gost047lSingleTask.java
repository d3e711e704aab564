package weldalin.tasks;

import weldalin.firesafety.prill.view.Gost047lSingleTaskView;

/**
 * Task entry that adds nothing to Gost047lSingleTaskView.
 */
public class Gost047lSingleTask extends Gost047lSingleTaskView
{
}
