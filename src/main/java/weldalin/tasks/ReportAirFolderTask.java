/*
 * Folder task view whose class name is the task name that ReportAirFolderBean returns.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;

public class ReportAirFolderTask extends FolderTaskView {

    public ReportAirFolderTask() {
	    super();
    }

}
