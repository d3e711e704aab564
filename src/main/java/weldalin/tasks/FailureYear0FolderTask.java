/*
 * Gives FolderTaskView a distinct task class here, with nothing added or overridden.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;

public class FailureYear0FolderTask extends FolderTaskView{
   
	
}
