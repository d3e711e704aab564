/*
 * An empty subclass; all of its behaviour comes from AirTaskView.
 */
package weldalin.tasks;

import weldalin.ecosafe.air.AirTaskView;

public class AirTask extends AirTaskView
{
}
