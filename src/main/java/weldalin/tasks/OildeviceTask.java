package weldalin.tasks;

import weldalin.firesafety.oildevice.view.OildeviceTaskView;

/**
 * Task entry that adds nothing to OildeviceTaskView.
 */
public class OildeviceTask extends OildeviceTaskView
{
}
