package weldalin.tasks;

import weldalin.firesafety.prilk.view.Gost047kSingleTaskView;

/**
 * Task entry that adds nothing to Gost047kSingleTaskView.
 */
public class Gost047kSingleTask extends Gost047kSingleTaskView
{
}
