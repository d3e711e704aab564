/*
 * An empty subclass; all of its behaviour comes from ImportTasks.
 */
package weldalin.tasks;

import weldalin.common.view.ImportTasks;

public class ImportTask extends ImportTasks
{
}
