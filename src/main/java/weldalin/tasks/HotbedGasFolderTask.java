/*
 * Task class adding nothing to FolderTaskView; its constructor only calls super.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;

public class HotbedGasFolderTask extends FolderTaskView {

	public HotbedGasFolderTask() {
		super();
	}
	
}
