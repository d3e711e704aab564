package weldalin.tasks;

import weldalin.firesafety.reserv.view.ReservFireSingleTaskView;

/**
 * Task entry that adds nothing to ReservFireSingleTaskView.
 */
public class ReservFireSingleTask extends ReservFireSingleTaskView
{
}
