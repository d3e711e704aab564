/*
 * An empty subclass; all of its behaviour comes from CommonInfoTaskView.
 */
package weldalin.tasks;

import weldalin.gias.CommonInfoTaskView;

public class CommonInfoTask extends CommonInfoTaskView
{
}
