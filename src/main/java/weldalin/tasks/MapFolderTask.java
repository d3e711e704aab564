/*
 * Folder task that adds nothing of its own and inherits all behaviour from FolderTaskView.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;

public class MapFolderTask extends FolderTaskView
{

}
