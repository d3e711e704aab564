/*
 * Registers view class names under TaskView keys in the shared Reestr singleton, so the folder and
 * nature-user data task views can be looked up by key.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.FolderTaskView;
import weldalin.common.Reestr;
import weldalin.common.ReestrFiller;
import weldalin.ecosafe.natureuser.client.view.NuDataTask;

public class MethodicsReestr implements ReestrFiller {
	public void fillReestr() {
		Reestr reestr = Reestr.getInstance();
		reestr.put("TaskView.FolderTask", FolderTaskView.class.getName());
		reestr.put("TaskView.NuDataTask", NuDataTask.class.getName());
	}
}
