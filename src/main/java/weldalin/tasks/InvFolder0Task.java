/*
 * Subclass of FolderTaskView that adds no members and inherits everything unchanged.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;

public class InvFolder0Task extends FolderTaskView
{
}
