package weldalin.tasks;

import weldalin.firesafety.gasdevice.view.GasdeviceTaskView;

/**
 * Task entry that adds nothing to GasdeviceTaskView.
 */
public class GasdeviceTask extends GasdeviceTaskView
{
}
