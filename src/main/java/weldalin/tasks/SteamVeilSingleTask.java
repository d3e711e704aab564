package weldalin.tasks;

import weldalin.firesafety.steamveil.view.StreamVeilSingleTaskView;

/**
 * Task entry that adds nothing to StreamVeilSingleTaskView.
 */
public class SteamVeilSingleTask extends StreamVeilSingleTaskView
{
}
