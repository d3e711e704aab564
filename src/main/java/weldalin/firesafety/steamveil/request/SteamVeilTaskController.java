/*
 * Inherits all lookup and access rules and changes only the task name it reports.
 */
package weldalin.firesafety.steamveil.request;

public class SteamVeilTaskController extends SteamVeilSingleTaskController {
	@Override
	public String getTaskName() {
		return "SteamVeilTask";
	}
}
