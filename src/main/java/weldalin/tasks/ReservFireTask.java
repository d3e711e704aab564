package weldalin.tasks;

import weldalin.firesafety.reserv.view.ReservFireTaskView;

/**
 * Task entry that adds nothing to ReservFireTaskView.
 */
public class ReservFireTask extends ReservFireTaskView
{
}
