/*
 * Exposes OtherUseTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.otheruse.view.OtherUseTaskView;

public class OtherUseTask  extends OtherUseTaskView
{
}
