package weldalin.tasks;

import weldalin.firesafety.overpass.view.OverpassSingleTaskView;

/**
 * Task entry that adds nothing to OverpassSingleTaskView.
 */
public class OverpassSingleTask extends OverpassSingleTaskView
{
}
