package weldalin.tasks;

import weldalin.firesafety.oildevice.view.OildeviceSingleTaskView;

/**
 * Task entry that adds nothing to OildeviceSingleTaskView.
 */
public class OildeviceSingleTask extends OildeviceSingleTaskView
{
}
