/*
 * An empty subclass of the view class with the same simple name, which is why the superclass is
 * fully qualified.
 */
package weldalin.tasks;

public class ImportRusNuTask extends weldalin.ecosafe.natureuser.client.view.ImportRusNuTask
{
}
