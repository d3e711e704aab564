package weldalin.tasks;

import weldalin.firesafety.prill.view.Gost047lTaskView;

/**
 * Task entry that adds nothing to Gost047lTaskView.
 */
public class Gost047lTask extends Gost047lTaskView
{
}
