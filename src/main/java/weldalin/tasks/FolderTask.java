/*
 * An empty subclass; all of its behaviour comes from FolderTaskView.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;

public class FolderTask extends FolderTaskView
{
}
