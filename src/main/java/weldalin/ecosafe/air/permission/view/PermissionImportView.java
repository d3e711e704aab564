/*
 * Supplies the import task view with the permission icon and, for Permission data, a read-only
 * PermissionPanel. Any other data is handled by the inherited panel lookup.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.air.permission.Permission;

import javax.swing.Icon;
import javax.swing.JPanel;

public class PermissionImportView extends ImportTaskView  { 

	@Override
	protected Icon createIcon() { 
		return PermissionResources.getInstance().getIcon("permission.png"); 
	} 

	@Override
	public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
		if (data instanceof Permission) {
			// The panel gets no controller, is not editable and has the claim flag off.
			return new PermissionPanel((Permission)data, null, false, false);
		}
		return super.getDataPanel(kind, data);
	} 
	
	
}
