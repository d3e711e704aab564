package weldalin.tasks;

import weldalin.common.FolderTaskView;

/**
 * Task entry that adds nothing to FolderTaskView.
 */
public class Gost047FolderTask extends FolderTaskView
{
}
