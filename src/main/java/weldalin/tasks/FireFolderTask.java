package weldalin.tasks;

import weldalin.common.FolderTaskView;

/**
 * Task entry that adds nothing to FolderTaskView.
 */
public class FireFolderTask extends FolderTaskView
{
}
