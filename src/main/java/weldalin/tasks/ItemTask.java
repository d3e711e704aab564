/*
 * An item task whose GIAS task is looked up once from the controller's DLL name and then cached.
 */
package weldalin.tasks;

import weldalin.common.DllTaskController;
import weldalin.gias.tree.ItemTaskView;
import weldalin.shell.AbstractGiasShellPanel;

public class ItemTask extends ItemTaskView
{

	@Override
	public weldalin.gias.GiasTask getGiasTask()
	{
		if (giasTask == null)
		{
			String dll = ((DllTaskController) getTaskController()).getDll();
			if (dll != null) {
				// The name is lowercased and a trailing .dll removed, so "Air.DLL" becomes "air";
				// a null name is passed on unchanged.
				dll = dll.toLowerCase();
				int i = dll.lastIndexOf(".dll");
				if (i > 0)
					dll = dll.substring(0, i);
			}
			giasTask = ((AbstractGiasShellPanel) this.getTaskShell()).getGiasTask(dll);
		}
		
		return giasTask;
	}
}
