package weldalin.tasks;

import weldalin.firesafety.overpass.view.OverpassTaskView;

/**
 * Task entry that adds nothing to OverpassTaskView.
 */
public class OverpassTask extends OverpassTaskView
{
}
