/*
 * Subclass of GrContrView that adds no members and inherits everything unchanged.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.pdv.view.GrContrView;

public class GrContrTask extends GrContrView
{
}
