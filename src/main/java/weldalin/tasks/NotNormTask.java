/*
 * Subclass of NotNormView that adds no members and inherits everything unchanged.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.inventory.view.NotNormView;

public class NotNormTask extends NotNormView
{
}
