/*
 * Export task view that shows Permission and PermissionShort objects in their own permission
 * panels and leaves every other object to the inherited export view. Whether the export is allowed
 * depends only on the static TaskParams.KIND_PROG equalling 1, not on the current user.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ExportTaskView;
import weldalin.ecosafe.air.permission.Permission;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.view.Permission2Panel;
import weldalin.ecosafe.air.permission.view.PermissionPanel;

import javax.swing.Icon;
import javax.swing.JPanel;

public class PaymentExportView extends ExportTaskView {

	@Override
	protected Icon createIcon() {
		return PaymentResources.getInstance().getIcon("payment.png");
	}
	
	@Override
	public JPanel getDataPanel(String key, Object obj) throws WeldalinException {
		if (obj instanceof Permission) {
			return new PermissionPanel((Permission)obj, null, false, false);
		} else if (obj instanceof PermissionShort) {
			return new Permission2Panel((PermissionShort)obj, null, false, false);
		} else 
			return super.getDataPanel(key, obj);
	}
	
	public boolean isAllowed() throws WeldalinException {
		// Fixed by a static field, so the answer is the same for every instance and user.
		if (TaskParams.KIND_PROG == 1) return true;
		
		return false;
	}
}
