package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.fakelBurn.view.FakelBurnTaskView;

/**
 * Task entry point that adds nothing to FakelBurnTaskView.
 */
public class FakelBurnTask extends FakelBurnTaskView
{
}
