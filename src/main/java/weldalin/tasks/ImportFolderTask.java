/*
 * A folder view implementing GiasTaskView with a null DLL name and node description, and always
 * allowed.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;
import weldalin.common.GiasTaskView;

public class ImportFolderTask extends FolderTaskView
    implements GiasTaskView
{
	
	public String getDll() {
		return null;
	}

	public String getNodeDescr() {
		return null;
	}
	
    public boolean isAllowed() {
        return true;
    }

}
