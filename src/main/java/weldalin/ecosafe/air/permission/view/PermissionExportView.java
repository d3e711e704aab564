/*
 * Export view for permissions that uses the permission.png icon. Permission data is shown in a
 * PermissionPanel built with a null argument and two false flags, and any other data goes to the
 * inherited getDataPanel.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ExportTaskView;
import weldalin.ecosafe.air.permission.Permission;

import javax.swing.Icon;
import javax.swing.JPanel;

public class PermissionExportView extends ExportTaskView {

	@Override
	protected Icon createIcon() {
		return PermissionResources.getInstance().getIcon("permission.png");
	}

	@Override
	public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
		if (data instanceof Permission) {
			return new PermissionPanel((Permission)data, null, false, false);
		}
		return super.getDataPanel(kind, data);
	}

}
