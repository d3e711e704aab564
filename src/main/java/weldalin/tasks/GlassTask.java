/*
 * Exposes GlassTaskView in this package unchanged, adding no members.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.methodics.png.glass.view.GlassTaskView;

public class GlassTask extends GlassTaskView
{
}
