package weldalin.tasks;

import weldalin.firesafety.steamveil.view.SteamVeilTaskView;

/**
 * Task entry that adds nothing to SteamVeilTaskView.
 */
public class SteamVeilTask extends SteamVeilTaskView
{
}
