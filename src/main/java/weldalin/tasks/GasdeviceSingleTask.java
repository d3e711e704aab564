package weldalin.tasks;

import weldalin.firesafety.gasdevice.view.GasdeviceSingleTaskView;

/**
 * Task entry that adds nothing to GasdeviceSingleTaskView.
 */
public class GasdeviceSingleTask extends GasdeviceSingleTaskView
{
}
